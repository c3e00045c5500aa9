/*
 * Holds one motel as Gson reads it from the backend's motel list: identity, contact and price
 * data, map coordinates, rating, images and service flags, each reached through a plain getter
 * and, for most fields, a setter. Lista_moteles filters on getNombre, and Lista_moteles_ubicacion
 * reads the coordinates and writes distanciaAlMotel before sorting by it.
 */
package com.priralor.app69.Moteles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one motel, with the 14 service keys ("SI"/"NO") of the services filter.
 * distanciaAlMotel is no JSON key: the distance list sets it from the user's location.
 */
public class Motel {
    /**
     * Boxed types such as this Integer stay null when the JSON omits the key, where a primitive
     * would read 0.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    /**
     * Lista_moteles.filtrar lower-cases this name for its substring search, so every motel in a
     * list being filtered needs a non-null nombre.
     */
    @SerializedName("nombre")
    @Expose
    private String nombre;
    @SerializedName("direccion")
    @Expose
    private String direccion;
    /**
     * Price as a whole number; a decimal value in the JSON makes Gson throw JsonSyntaxException,
     * which Lista_moteles catches and shows as a load error.
     */
    @SerializedName("precio")
    @Expose
    private Integer precio;
    @SerializedName("telefono1")
    @Expose
    private String telefono1;
    @SerializedName("telefono2")
    @Expose
    private String telefono2;
    @SerializedName("correo")
    @Expose
    private String correo;
    @SerializedName("horario")
    @Expose
    private String horario;
    /**
     * Degrees; Lista_moteles_ubicacion unboxes both coordinates into a Location, so there each
     * motel must carry both keys.
     */
    @SerializedName("latitud")
    @Expose
    private Double latitud;
    @SerializedName("longitud")
    @Expose
    private Double longitud;
    @SerializedName("calificacion")
    @Expose
    private Float calificacion;
    @SerializedName("membresia")
    @Expose
    private String membresia;
    @SerializedName("imagen")
    @Expose
    private String imagen;
    @SerializedName("imagen_mapa")
    @Expose
    private String imagenMapa;
    @SerializedName("logo")
    @Expose
    private String logo;
    @SerializedName("cantidad_comentarios")
    @Expose
    private Integer cantidadComentarios;
    /**
     * The service flags hold the raw JSON text, so a check compares strings, for example
     * "SI".equals(getJacuzzi()), rather than reading a boolean.
     */
    @SerializedName("jacuzzi")
    @Expose
    private String jacuzzi;
    @SerializedName("turco")
    @Expose
    private String turco;
    @SerializedName("servicio_al_cuarto")
    @Expose
    private String servicioAlCuarto;
    @SerializedName("espejos")
    @Expose
    private String espejos;
    @SerializedName("columpio")
    @Expose
    private String columpio;
    @SerializedName("sex_shop")
    @Expose
    private String sexShop;
    @SerializedName("conductor_elegido")
    @Expose
    private String conductorElegido;
    @SerializedName("descuento_amanecida")
    @Expose
    private String descuentoAmanecida;
    @SerializedName("sillon_del_amor")
    @Expose
    private String sillonDelAmor;
    @SerializedName("parqueadero_privado")
    @Expose
    private String parqueaderoPrivado;
    @SerializedName("aire_acondicionado")
    @Expose
    private String aireAcondicionado;
    @SerializedName("pool_dance")
    @Expose
    private String poolDance;
    /**
     * Both the Java field and the JSON key contain ñ; the key must match the backend's exactly, so
     * renaming it to a plain n would leave the field unfilled.
     */
    @SerializedName("acompañante")
    @Expose
    private String acompañante;
    @SerializedName("restaurante")
    @Expose
    private String restaurante;
    private float distanciaAlMotel;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public Integer getPrecio() {
        return precio;
    }

    public void setPrecio(Integer precio) {
        this.precio = precio;
    }

    public String getTelefono1() {
        return telefono1;
    }

    public void setTelefono1(String telefono1) {
        this.telefono1 = telefono1;
    }

    public String getTelefono2() {
        return telefono2;
    }

    public void setTelefono2(String telefono2) {
        this.telefono2 = telefono2;
    }

    public String getCorreo() {
        return correo;
    }

    public void setCorreo(String correo) {
        this.correo = correo;
    }

    public String getHorario() {
        return horario;
    }

    public void setHorario(String horario) {
        this.horario = horario;
    }

    /**
     * Returns the boxed value, which may be null; Lista_moteles_ubicacion unboxes it when passing
     * it to Location.setLatitude.
     */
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

    public Float getCalificacion() {
        return calificacion;
    }

    public void setCalificacion(Float calificacion) {
        this.calificacion = calificacion;
    }

    public String getMembresia() {
        return membresia;
    }

    public void setMembresia(String membresia) {
        this.membresia = membresia;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    /**
     * Getter only: Gson fills imagenMapa through field access, which needs no setter.
     */
    public String getImagenMapa() {
        return imagenMapa;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Boxed, so a missing count reads as null, not 0.
     */
    public Integer getCantidadComentarios() {
        return cantidadComentarios;
    }

    public void setCantidadComentarios(Integer cantidadComentarios) {
        this.cantidadComentarios = cantidadComentarios;
    }

    public String getJacuzzi() {
        return jacuzzi;
    }

    public void setJacuzzi(String jacuzzi) {
        this.jacuzzi = jacuzzi;
    }

    public String getTurco() {
        return turco;
    }

    public void setTurco(String turco) {
        this.turco = turco;
    }

    public String getServicioAlCuarto() {
        return servicioAlCuarto;
    }

    public void setServicioAlCuarto(String servicioAlCuarto) {
        this.servicioAlCuarto = servicioAlCuarto;
    }

    public String getEspejos() {
        return espejos;
    }

    public void setEspejos(String espejos) {
        this.espejos = espejos;
    }

    public String getColumpio() {
        return columpio;
    }

    public void setColumpio(String columpio) {
        this.columpio = columpio;
    }

    public String getSexShop() {
        return sexShop;
    }

    public void setSexShop(String sexShop) {
        this.sexShop = sexShop;
    }

    public String getConductorElegido() {
        return conductorElegido;
    }

    public void setConductorElegido(String conductorElegido) {
        this.conductorElegido = conductorElegido;
    }

    public String getDescuentoAmanecida() {
        return descuentoAmanecida;
    }

    public void setDescuentoAmanecida(String descuentoAmanecida) {
        this.descuentoAmanecida = descuentoAmanecida;
    }

    public String getSillonDelAmor() {
        return sillonDelAmor;
    }

    public void setSillonDelAmor(String sillonDelAmor) {
        this.sillonDelAmor = sillonDelAmor;
    }

    public String getParqueaderoPrivado() {
        return parqueaderoPrivado;
    }

    public void setParqueaderoPrivado(String parqueaderoPrivado) {
        this.parqueaderoPrivado = parqueaderoPrivado;
    }

    public String getAireAcondicionado() {
        return aireAcondicionado;
    }

    public void setAireAcondicionado(String aireAcondicionado) {
        this.aireAcondicionado = aireAcondicionado;
    }

    public String getPoolDance() {
        return poolDance;
    }

    public void setPoolDance(String poolDance) {
        this.poolDance = poolDance;
    }

    public String getAcompañante() {
        return acompañante;
    }

    public void setAcompañante(String acompañante) {
        this.acompañante = acompañante;
    }

    public String getRestaurante() {
        return restaurante;
    }

    public void setRestaurante(String restaurante) {
        this.restaurante = restaurante;
    }

    /**
     * Compared with Float.compare in Lista_moteles_ubicacion; Collections.sort is stable, so
     * motels at equal distance keep their server order.
     */
    public float getDistanciaAlMotel() {
        return distanciaAlMotel;
    }

    /**
     * Takes the meters returned by Location.distanceTo, for example 350.0 for a motel 350 m from
     * the user.
     */
    public void setDistanciaAlMotel(float distanciaAlMotel) {
        this.distanciaAlMotel = distanciaAlMotel;
    }
}
