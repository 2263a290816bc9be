/*
 * Holds one product record as mutable data in a Serializable class. Every field is public and also
 * has a plain getter and setter, so it can be read or changed either way, and neither path checks,
 * rounds or converts the value. The class only stores numbers such as precio, precio_oferta,
 * tasa_itbis and tasa_descuento; it derives nothing from them.
 */
package com.dm.mpsappclientes.pojo;

import java.io.Serializable;

public class Product implements Serializable {

    /**
     * Fields are public and not final, so direct assignment bypasses the setters; since the
     * setters do nothing but assign, both routes give the same result.
     */
    public String compania;
    public String sucursal;
    public String codigo;
    public String nombre;
    public String unidad_empaque;
    /**
     * The numeric fields are primitive doubles, so an unset value reads as 0.0 rather than null
     * and cannot be told apart from a real zero.
     */
    public double existencia;
    public double tasa_itbis;
    public double costo;
    public double precio;
    public double precio_oferta;
    public double minimo_venta;
    public double tasa_descuento;
    public String clasificacion1;
    public String descripcion_clasificacion1;
    public String imagen;
    public String aplica_para_ofertas;

    /**
     * Fills only codigo, nombre, precio, clasificacion1, descripcion_clasificacion1 and imagen;
     * compania, sucursal and the other Strings stay null, and existencia, costo, tasa_itbis and
     * the other doubles stay 0.0 until set.
     */
    public Product(String codigo, String nombre, double precio, String clasificacion1, String descripcion_clasificacion1, String imagen) {
        this.codigo = codigo;
        this.nombre = nombre;
        this.precio = precio;
        this.clasificacion1 = clasificacion1;
        this.descripcion_clasificacion1 = descripcion_clasificacion1;
        this.imagen = imagen;
    }

    /**
     * Leaves every field at its default, null for Strings and 0.0 for doubles, so the object must
     * be filled through setters or field writes.
     */
    public Product() {
    }

    public String getCompania() { return compania; }

    public void setCompania(String compania) {
        this.compania = compania;
    }

    public String getSucursal() { return sucursal; }

    public void setSucursal(String sucursal) {
        this.sucursal = sucursal;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getUnidad_empaque() { return unidad_empaque; }

    public void setUnidad_empaque(String unidad_empaque) {
        this.unidad_empaque = unidad_empaque;
    }

    public double getExistencia() { return existencia; }

    public void setExistencia(double existencia) {
        this.existencia = existencia;
    }

    public double getTasa_itbis() {
        return tasa_itbis;
    }

    public void setTasa_itbis(double tasa_itbis) {
        this.tasa_itbis = tasa_itbis;
    }

    public double getCosto() {
        return costo;
    }

    public void setCosto(double costo) {
        this.costo = costo;
    }

    public double getPrecio() {
        return precio;
    }

    public void setPrecio(double precio) {
        this.precio = precio;
    }

    public double getPrecio_oferta() { return precio_oferta; }

    public void setPrecio_oferta(double precio_oferta) { this.precio_oferta = precio_oferta; }

    public double getMinimo_venta() { return minimo_venta; }

    public void setMinimo_venta(double minimo_venta) {
        this.minimo_venta = minimo_venta;
    }

    public double getTasa_descuento() {
        return tasa_descuento;
    }

    public void setTasa_descuento(double tasa_descuento) {
        this.tasa_descuento = tasa_descuento;
    }

    public String getClasificacion1() {
        return clasificacion1;
    }

    public void setClasificacion1(String clasificacion1) {
        this.clasificacion1 = clasificacion1;
    }

    public String getDescripcion_clasificacion1() {
        return descripcion_clasificacion1;
    }

    public void setDescripcion_clasificacion1(String descripcion_clasificacion1) {
        this.descripcion_clasificacion1 = descripcion_clasificacion1;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) { this.imagen = imagen; }

    public String getAplica_para_ofertas() { return aplica_para_ofertas; }

    public void setAplica_para_ofertas(String aplica_para_ofertas) { this.aplica_para_ofertas = aplica_para_ofertas; }

}
