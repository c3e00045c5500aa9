/*
 * Gson wrapper for the "reservas" array of Reserva objects; an absent key leaves the list empty.
 */
package com.priralor.app69.Reservas.AdapterReservas;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Reservas {
    @SerializedName("reservas")
    @Expose
    private List<Reserva> reservas = new ArrayList<>();

    public List<Reserva> getReservas() {
        return reservas;
    }
}
