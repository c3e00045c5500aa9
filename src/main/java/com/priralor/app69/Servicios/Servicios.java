/*
 * Gson wrapper for a "servicios" array of Servicio objects.
 */
package com.priralor.app69.Servicios;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Servicios {
    @SerializedName("servicios")
    @Expose
    private List<Servicio> servicios = new ArrayList<>();
}
