/*
 * Plain Gson-stored cart line whose field names become the JSON keys in the saved list. compania,
 * sucursal and tasa_descuento have setters but no getters, yet Gson still writes and reads them
 * through the fields. The numeric fields are primitives, so an entry saved without them reads back
 * as 0.
 */
package com.dm.mpsappclientes.pojo;

/**
 * Linea del carrito. Se guarda con Gson como lista en la preferencia "shopping_cart_<usuario>".
 */
public class CartItem {

    private String codigo;
    private String compania;
    private String nombre;
    private String sucursal;
    private String imagen;
    /**
     * Kept per line so totals can use the rate current when the item was added.
     */
    private double tasa_itbis;
    private double tasa_descuento;
    private String unidad_empaque;
    private String detalle_articulo;
    /**
     * Unit price as a double; line amounts come from multiplying it by cantidad elsewhere.
     */
    private double precio;
    /**
     * A whole-number count; nothing in this class stops zero or negative values.
     */
    private int cantidad;

    /**
     * No-argument constructor lets Gson build instances when the saved list is read back.
     */
    public CartItem() {
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setCompania(String compania) {
        this.compania = compania;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setSucursal(String sucursal) {
        this.sucursal = sucursal;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public double getTasa_itbis() {
        return tasa_itbis;
    }

    public void setTasa_itbis(double tasa_itbis) {
        this.tasa_itbis = tasa_itbis;
    }

    public void setTasa_descuento(double tasa_descuento) {
        this.tasa_descuento = tasa_descuento;
    }

    public String getUnidad_empaque() {
        return unidad_empaque;
    }

    public void setUnidad_empaque(String unidad_empaque) {
        this.unidad_empaque = unidad_empaque;
    }

    public String getDetalle_articulo() {
        return detalle_articulo;
    }

    public void setDetalle_articulo(String detalle_articulo) {
        this.detalle_articulo = detalle_articulo;
    }

    public double getPrecio() {
        return precio;
    }

    public void setPrecio(double precio) {
        this.precio = precio;
    }

    public int getCantidad() {
        return cantidad;
    }

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }
}
