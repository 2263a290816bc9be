/*
 * Immutable delivery option built by the app through its constructor: a code, a description, a
 * price and two flag strings. It has no setters, so a change means building a new object.
 */
package com.dm.mpsappclientes.pojo;

public class ShippingMethod {

    private String codigo;
    private String descripcion;
    private double precio;
    /**
     * por_defecto and delivery are raw strings; their values are not checked or turned into
     * booleans here.
     */
    private String por_defecto;
    private String delivery;

    public ShippingMethod(String codigo, String descripcion, double precio, String por_defecto, String delivery) {
        this.codigo = codigo;
        this.descripcion = descripcion;
        this.precio = precio;
        this.por_defecto = por_defecto;
        this.delivery = delivery;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public double getPrecio() {
        return precio;
    }

    public String getPor_defecto() {
        return por_defecto;
    }

    public String getDelivery() {
        return delivery;
    }
}
