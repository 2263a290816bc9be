/*
 * Client entry with tax-ID, address and two flag strings, built by the app through one of two
 * constructors rather than by deserialization. The short form fills only the code and name.
 */
package com.dm.mpsappclientes.pojo;

public class NcfClientType {

    private String cliente;
    private String nombre;
    private String rnc;
    private String descripcion_direccion;
    /**
     * The two flags are kept as raw strings; nothing here checks their values or turns them into
     * booleans.
     */
    private String exento_itbis;
    private String cliente_requiere_rnc_cedula;

    /**
     * Leaves rnc, descripcion_direccion and both flag fields null, so callers that read those
     * getters must handle null.
     */
    public NcfClientType(String cliente, String nombre) {
        this.cliente = cliente;
        this.nombre = nombre;
    }

    public NcfClientType(String cliente, String nombre, String rnc, String descripcion_direccion, String exento_itbis, String cliente_requiere_rnc_cedula) {
        this.cliente = cliente;
        this.nombre = nombre;
        this.rnc = rnc;
        this.descripcion_direccion = descripcion_direccion;
        this.exento_itbis = exento_itbis;
        this.cliente_requiere_rnc_cedula = cliente_requiere_rnc_cedula;
    }

    public String getCliente() {
        return cliente;
    }

    public String getNombre() {
        return nombre;
    }

    public String getRnc() {
        return rnc;
    }

    public String getDescripcion_direccion() {
        return descripcion_direccion;
    }

    public String getExento_itbis() {
        return exento_itbis;
    }

    public String getCliente_requiere_rnc_cedula() {
        return cliente_requiere_rnc_cedula;
    }
}
