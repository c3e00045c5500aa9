package com.priralor.app69;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the backend's answer to an insert or update: "1" on success, another value on
 * failure.
 */
public class Estado_response {
    @SerializedName("estado")
    @Expose
    private String estado;

    public String getEstado() {
        return estado;
    }
}
