/*
 * Maps a Gson-decoded user record. Every field is a String bound to its JSON key by
 * @SerializedName and marked @Expose, and each accessor only reads or replaces its field.
 */
package com.priralor.app69.Usuario;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Usuario {
    @SerializedName("tiempo_ultima_reserva")
    @Expose
    private String tiempo_ultima_reserva;
    @SerializedName("avatar")
    @Expose
    private String avatar;
    @SerializedName("usuario")
    @Expose
    private String usuario;
    @SerializedName("password")
    @Expose
    private String password;
    @SerializedName("sexo")
    @Expose
    private String sexo;
    @SerializedName("sesion_activa")
    @Expose
    private String sesionActiva;
    @SerializedName("reserva_activa")
    @Expose
    private String reservaActiva;
    /**
     * fecha_hora_baneado is stored as unparsed text, so any date comparison must parse it first;
     * null means the key was missing.
     */
    @SerializedName("fecha_hora_baneado")
    @Expose
    private String fecha_hora_baneado;

    public String getTiempo_ultima_reserva() {
        return tiempo_ultima_reserva;
    }

    public void setTiempo_ultima_reserva(String tiempo_ultima_reserva) {
        this.tiempo_ultima_reserva = tiempo_ultima_reserva;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSexo() {
        return sexo;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }

    public String getSesionActiva() {
        return sesionActiva;
    }

    public void setSesionActiva(String sesionActiva) {
        this.sesionActiva = sesionActiva;
    }

    public String getReservaActiva() {
        return reservaActiva;
    }

    public void setReservaActiva(String reservaActiva) {
        this.reservaActiva = reservaActiva;
    }

    public String getFecha_hora_baneado() {
        return fecha_hora_baneado;
    }

    public void setFecha_hora_baneado(String fecha_hora_baneado) {
        this.fecha_hora_baneado = fecha_hora_baneado;
    }
}
