/*
 * Gson wrapper for a JSON object whose "comentarios" key holds the comment array; if the key is
 * absent the list stays empty rather than null.
 */
package com.priralor.app69.Comentarios;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Comentarios {
    @SerializedName("comentarios")
    @Expose
    private List<Comentario> comentarios = new ArrayList<>();

    public List<Comentario> getComentarios() {
        return comentarios;
    }
}
