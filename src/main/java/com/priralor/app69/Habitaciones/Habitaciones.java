/*
 * Gson wrapper for a JSON object whose "habitaciones" key holds an array of Habitacion; without
 * the key the list stays empty.
 */
package com.priralor.app69.Habitaciones;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Habitaciones {
    @SerializedName("habitaciones")
    @Expose
    private List<Habitacion> habitaciones = new ArrayList<>();

    public List<Habitacion> getHabitaciones() {
        return habitaciones;
    }
}
