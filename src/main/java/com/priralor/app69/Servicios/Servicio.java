/*
 * Holds one record of room amenities that Gson decodes from JSON. Each private field is bound to a
 * snake_case JSON key by @SerializedName and marked @Expose, so Gson reads and writes it even when
 * it is set to handle only exposed fields. Every value, the identifiers and each amenity flag
 * alike, is kept as the String received, with no parsing, checking or default. A key missing from
 * the JSON leaves its field null. The getters and setters only read and replace fields, with no
 * shared state and no call order.
 */
package com.priralor.app69.Servicios;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Servicio {
    /**
     * The id is a String, so numeric and text identifiers from the JSON both fit without
     * conversion; compare ids with equals, not ==.
     */
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * habitacionId and motelId link this record to other records by id string only; no object
     * reference is held, so any lookup is left to the caller.
     */
    @SerializedName("habitacion_id")
    @Expose
    private String habitacionId;
    @SerializedName("motel_id")
    @Expose
    private String motelId;
    /**
     * From here down each field is an amenity flag kept as raw text. Callers must interpret the
     * string themselves, and a null means the key was absent or null in the JSON.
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
     * 
     * @return
     *     The id
     */
    public String getId() {
        // Returns null until Gson sets the field or setId is called.
        return id;
    }

    /**
     * 
     * @param id
     *     The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 
     * @return
     *     The habitacionId
     */
    public String getHabitacionId() {
        return habitacionId;
    }

    /**
     * 
     * @param habitacionId
     *     The habitacion_id
     */
    public void setHabitacionId(String habitacionId) {
        this.habitacionId = habitacionId;
    }

    /**
     * 
     * @return
     *     The motelId
     */
    public String getMotelId() {
        return motelId;
    }

    /**
     * 
     * @param motelId
     *     The motel_id
     */
    public void setMotelId(String motelId) {
        this.motelId = motelId;
    }

    /**
     * 
     * @return
     *     The jacuzzi
     */
    public String getJacuzzi() {
        return jacuzzi;
    }

    /**
     * 
     * @param jacuzzi
     *     The jacuzzi
     */
    public void setJacuzzi(String jacuzzi) {
        this.jacuzzi = jacuzzi;
    }

    /**
     * 
     * @return
     *     The turco
     */
    public String getTurco() {
        return turco;
    }

    /**
     * 
     * @param turco
     *     The turco
     */
    public void setTurco(String turco) {
        this.turco = turco;
    }

    /**
     * 
     * @return
     *     The servicioAlCuarto
     */
    public String getServicioAlCuarto() {
        return servicioAlCuarto;
    }

    /**
     * 
     * @param servicioAlCuarto
     *     The servicio_al_cuarto
     */
    public void setServicioAlCuarto(String servicioAlCuarto) {
        this.servicioAlCuarto = servicioAlCuarto;
    }

    /**
     * 
     * @return
     *     The espejos
     */
    public String getEspejos() {
        return espejos;
    }

    /**
     * 
     * @param espejos
     *     The espejos
     */
    public void setEspejos(String espejos) {
        this.espejos = espejos;
    }

    /**
     * 
     * @return
     *     The columpio
     */
    public String getColumpio() {
        return columpio;
    }

    /**
     * 
     * @param columpio
     *     The columpio
     */
    public void setColumpio(String columpio) {
        this.columpio = columpio;
    }

    /**
     * 
     * @return
     *     The sexShop
     */
    public String getSexShop() {
        return sexShop;
    }

    /**
     * 
     * @param sexShop
     *     The sex_shop
     */
    public void setSexShop(String sexShop) {
        this.sexShop = sexShop;
    }

    /**
     * 
     * @return
     *     The conductorElegido
     */
    public String getConductorElegido() {
        return conductorElegido;
    }

    /**
     * 
     * @param conductorElegido
     *     The conductor_elegido
     */
    public void setConductorElegido(String conductorElegido) {
        this.conductorElegido = conductorElegido;
    }

    /**
     * 
     * @return
     *     The descuentoAmanecida
     */
    public String getDescuentoAmanecida() {
        return descuentoAmanecida;
    }

    /**
     * 
     * @param descuentoAmanecida
     *     The descuento_amanecida
     */
    public void setDescuentoAmanecida(String descuentoAmanecida) {
        this.descuentoAmanecida = descuentoAmanecida;
    }

    /**
     * 
     * @return
     *     The sillonDelAmor
     */
    public String getSillonDelAmor() {
        return sillonDelAmor;
    }

    /**
     * 
     * @param sillonDelAmor
     *     The sillon_del_amor
     */
    public void setSillonDelAmor(String sillonDelAmor) {
        this.sillonDelAmor = sillonDelAmor;
    }

    /**
     * 
     * @return
     *     The parqueaderoPrivado
     */
    public String getParqueaderoPrivado() {
        return parqueaderoPrivado;
    }

    /**
     * 
     * @param parqueaderoPrivado
     *     The parqueadero_privado
     */
    public void setParqueaderoPrivado(String parqueaderoPrivado) {
        this.parqueaderoPrivado = parqueaderoPrivado;
    }

    /**
     * 
     * @return
     *     The aireAcondicionado
     */
    public String getAireAcondicionado() {
        return aireAcondicionado;
    }

    /**
     * 
     * @param aireAcondicionado
     *     The aire_acondicionado
     */
    public void setAireAcondicionado(String aireAcondicionado) {
        this.aireAcondicionado = aireAcondicionado;
    }

    /**
     * 
     * @return
     *     The poolDance
     */
    public String getPoolDance() {
        return poolDance;
    }

    /**
     * 
     * @param poolDance
     *     The pool_dance
     */
    public void setPoolDance(String poolDance) {
        // Setters accept any value, null included, with no checking; a null written here is left
        // out of the output by a Gson instance with default settings.
        this.poolDance = poolDance;
    }

}
