/*
 * Holds one reservation as parsed from JSON with Gson. Each field's @SerializedName gives the JSON
 * key it is read from and written to, and plain getters and setters expose the fields to the list
 * adapter. Numbers are boxed Integers, so a key missing from the JSON leaves the field null
 * instead of zero.
 */
package com.priralor.app69.Reservas.AdapterReservas;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Reserva {

    @SerializedName("id")
    @Expose
    private Integer id;

    /**
     * The adapter calls toString on this value, so any reservation bound for display needs this
     * key present.
     */
    @SerializedName("motel_id")
    @Expose
    private Integer motelId;

    @SerializedName("numero_reserva")
    @Expose
    private String numeroReserva;

    @SerializedName("nombre_motel")
    @Expose
    private String nombreMotel;

    @SerializedName("tipo_habitacion")
    @Expose
    private String tipoHabitacion;

    @SerializedName("nombre_habitacion")
    @Expose
    private String nombreHabitacion;

    @SerializedName("fecha_reserva")
    @Expose
    private String fechaReserva;

    @SerializedName("hora_reserva")
    @Expose
    private String horaReserva;

    @SerializedName("hora_llegada")
    @Expose
    private String horaLlegada;

    @SerializedName("tipo_pago")
    @Expose
    private String tipoPago;

    /**
     * The adapter compares this text exactly against "Esperando" and "Cancelado" to pick a colour.
     * Other spellings or letter case fall to the default green.
     */
    @SerializedName("estado_servicio")
    @Expose
    private String estadoServicio;

    @SerializedName("usuario")
    @Expose
    private String usuario;

    /**
     * Passed straight to Picasso as the image location for the row's logo.
     */
    @SerializedName("logo")
    @Expose
    private String logo;

    /**
     * Holds a whole-number amount; Gson rejects a fractional JSON value such as 12.5 for an
     * Integer field. The field keeps the JSON key's underscore spelling, which is why its
     * accessors are getTotal_cuenta and setTotal_cuenta.
     */
    @SerializedName("total_cuenta")
    @Expose
    private Integer total_cuenta;

    /**
     * Mapped from "id_reserva", a separate key from "id", which fills the id field.
     */
    @SerializedName("id_reserva")
    @Expose
    private Integer idReserva;

    public Integer getTotal_cuenta() {
        return total_cuenta;
    }

    public void setTotal_cuenta(Integer total_cuenta) {
        this.total_cuenta = total_cuenta;
    }

    public Integer getIdReserva() {
        return idReserva;
    }

    public void setIdReserva(Integer idReserva) {
        this.idReserva = idReserva;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public Integer getMotelId() {
        return motelId;
    }

    public void setMotelId(Integer motelId) {
        this.motelId = motelId;
    }

    public String getNombreMotel() {
        return nombreMotel;
    }

    public void setNombreMotel(String nombreMotel) {
        this.nombreMotel = nombreMotel;
    }

    public String getNumeroReserva() {
        return numeroReserva;
    }

    public void setNumeroReserva(String numeroReserva) {
        this.numeroReserva = numeroReserva;
    }

    public String getTipoHabitacion() {
        return tipoHabitacion;
    }

    public void setTipoHabitacion(String tipoHabitacion) {
        this.tipoHabitacion = tipoHabitacion;
    }

    public String getNombreHabitacion() {
        return nombreHabitacion;
    }

    public void setNombreHabitacion(String nombreHabitacion) {
        this.nombreHabitacion = nombreHabitacion;
    }

    public String getFechaReserva() {
        return fechaReserva;
    }

    public void setFechaReserva(String fechaReserva) {
        this.fechaReserva = fechaReserva;
    }

    public String getHoraReserva() {
        return horaReserva;
    }

    public void setHoraReserva(String horaReserva) {
        this.horaReserva = horaReserva;
    }

    public String getHoraLlegada() {
        return horaLlegada;
    }

    public void setHoraLlegada(String horaLlegada) {
        this.horaLlegada = horaLlegada;
    }

    public String getTipoPago() {
        return tipoPago;
    }

    public void setTipoPago(String tipoPago) {
        this.tipoPago = tipoPago;
    }

    public String getEstadoServicio() {
        return estadoServicio;
    }

    public void setEstadoServicio(String estadoServicio) {
        this.estadoServicio = estadoServicio;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
