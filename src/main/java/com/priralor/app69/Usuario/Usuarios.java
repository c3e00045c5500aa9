package com.priralor.app69.Usuario;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the user lookups: the login answer carries "estado" (1 found, 2 wrong data) and
 * both carry the "usuario" list.
 */
public class Usuarios {
    @SerializedName("estado")
    @Expose
    private int estado;
    @SerializedName("usuario")
    @Expose
    private List<Usuario> usuario = new ArrayList<>();

    public int getEstado() {
        return estado;
    }

    public List<Usuario> getUsuario() {
        return usuario;
    }
}
