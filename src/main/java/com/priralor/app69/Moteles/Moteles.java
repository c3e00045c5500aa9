/*
 * Gson wrapper that Lista_moteles parses into; an absent "moteles" key keeps the empty list, while
 * an explicit null makes getMoteles return null.
 */
package com.priralor.app69.Moteles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Moteles {
    @SerializedName("moteles")
    @Expose
    private List<Motel> moteles = new ArrayList<>();

    public List<Motel> getMoteles() {
        return moteles;
    }
}
