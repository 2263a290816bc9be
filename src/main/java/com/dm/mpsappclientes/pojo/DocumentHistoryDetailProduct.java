/*
 * Read-only line of a history document: the article description, two amounts and a quantity,
 * filled only by deserialization.
 */
package com.dm.mpsappclientes.pojo;

public class DocumentHistoryDetailProduct {

    private String descripcion_articulo;
    /**
     * Primitive doubles read as 0.0 when the server omits them, never null.
     */
    private double total_linea;
    private double valor;
    /**
     * Texto tal como lo envia el servidor; solo se muestra.
     */
    private String cantidad;

    public String getDescripcion_articulo() {
        return descripcion_articulo;
    }

    public double getTotal_linea() {
        return total_linea;
    }

    public double getValor() {
        return valor;
    }

    public String getCantidad() {
        return cantidad;
    }
}
