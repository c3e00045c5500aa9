/*
 * Holds one room record as Gson reads it from the server's JSON. Each @SerializedName maps a
 * snake_case key onto a field, and every field is a boxed type or String, so a key missing from
 * the response leaves the field null rather than zero. @Expose only takes effect when Gson is
 * built to exclude unannotated fields; a plain new Gson() maps all of them. The adapter reads the
 * id, names, prices and image to fill a list row, and the holder copies nearly every field into
 * extras for the confirmation screen.
 */
package com.priralor.app69.Habitaciones;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Habitacion overrides neither equals nor hashCode, so List.contains and indexOf in the adapter
 * match only the same instance, not an equal-looking record.
 */
public class Habitacion {
    /**
     * The adapter writes this key into the row's text, and the holder parses it back with
     * Integer.parseInt to build the detail request.
     */
    @SerializedName("habitacion_id")
    @Expose
    private Integer habitacionId;
    @SerializedName("motel_id")
    @Expose
    private Integer motelId;
    @SerializedName("tipo_habitacion")
    @Expose
    private String tipoHabitacion;
    @SerializedName("nombre_habitacion")
    @Expose
    private String nombreHabitacion;
    @SerializedName("precio")
    @Expose
    private Integer precio;
    /**
     * Discount price. The adapter treats 0 as no discount and shows precio instead. It unboxes
     * this value with intValue, so the JSON must carry the key.
     */
    @SerializedName("precio_descuento")
    @Expose
    private Integer precio_descuento;
    @SerializedName("numero_personas")
    @Expose
    private Integer numeroPersonas;
    @SerializedName("persona_adicional")
    @Expose
    private Integer personaAdicional;
    @SerializedName("turco_jacuzzi")
    @Expose
    private Integer turcoJacuzzi;
    @SerializedName("horas")
    @Expose
    private Integer horas;
    /**
     * Unlike horas, both extra-time values are kept as Strings, so they arrive and are forwarded
     * as text without numeric parsing.
     */
    @SerializedName("horas_adicional")
    @Expose
    private String horasAdicional;
    @SerializedName("media_hora_adicional")
    @Expose
    private String media_horaAdicional;
    @SerializedName("nombre")
    @Expose
    private String nombre;
    /**
     * Image URL that the adapter hands straight to Picasso and the holder passes on unchanged as
     * the imagen extra.
     */
    @SerializedName("imagen_habitacion")
    @Expose
    private String imagenHabitacion;
    /**
     * The holder calls toString on cantidadDisponible, numeroPersonas, personaAdicional and
     * turcoJacuzzi, so these keys must be present in a detail response.
     */
    @SerializedName("cantidad_disponible")
    @Expose
    private Integer cantidadDisponible;
    @SerializedName("servicios")
    @Expose
    private String servicios;
    @SerializedName("id")
    @Expose
    private Integer id;
    /**
     * The coordinates are forwarded as text extras named latitud_motel and longitud_motel.
     * toString on a null Double there throws, so both must be present.
     */
    @SerializedName("latitud")
    @Expose
    private Double latitud;
    @SerializedName("longitud")
    @Expose
    private Double longitud;

    public Integer getPrecio_descuento() {
        return precio_descuento;
    }

    public void setPrecio_descuento(Integer precio_descuento) {
        this.precio_descuento = precio_descuento;
    }

    public String getMedia_horaAdicional() {
        return media_horaAdicional;
    }

    public void setMedia_horaAdicional(String media_horaAdicional) {
        this.media_horaAdicional = media_horaAdicional;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public Integer getHabitacionId() {
        return habitacionId;
    }

    public void setHabitacionId(Integer habitacionId) {
        this.habitacionId = habitacionId;
    }

    public Integer getMotelId() {
        return motelId;
    }

    public void setMotelId(Integer motelId) {
        this.motelId = motelId;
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

    public Integer getPrecio() {
        return precio;
    }

    public void setPrecio(Integer precio) {
        this.precio = precio;
    }

    public Integer getNumeroPersonas() {
        return numeroPersonas;
    }

    public void setNumeroPersonas(Integer numeroPersonas) {
        this.numeroPersonas = numeroPersonas;
    }

    public Integer getPersonaAdicional() {
        return personaAdicional;
    }

    public void setPersonaAdicional(Integer personaAdicional) {
        this.personaAdicional = personaAdicional;
    }

    public Integer getTurcoJacuzzi() {
        return turcoJacuzzi;
    }

    public void setTurcoJacuzzi(Integer turcoJacuzzi) {
        this.turcoJacuzzi = turcoJacuzzi;
    }

    public Integer getHoras() {
        return horas;
    }

    public void setHoras(Integer horas) {
        this.horas = horas;
    }

    public String getHorasAdicional() {
        return horasAdicional;
    }

    public void setHorasAdicional(String horasAdicional) {
        this.horasAdicional = horasAdicional;
    }

    public String getImagenHabitacion() {
        return imagenHabitacion;
    }

    public void setImagenHabitacion(String imagenHabitacion) {
        this.imagenHabitacion = imagenHabitacion;
    }

    public Integer getCantidadDisponible() {
        return cantidadDisponible;
    }

    public void setCantidadDisponible(Integer cantidadDisponible) {
        this.cantidadDisponible = cantidadDisponible;
    }

    public String getServicios() {
        return servicios;
    }

    public void setServicios(String servicios) {
        this.servicios = servicios;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Double getLatitud() {
        return latitud;
    }

    public void setLatitud(Double latitud) {
        this.latitud = latitud;
    }

    public Double getLongitud() {
        return longitud;
    }

    public void setLongitud(Double longitud) {
        this.longitud = longitud;
    }
}
