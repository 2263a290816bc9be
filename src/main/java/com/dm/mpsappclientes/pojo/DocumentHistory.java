/*
 * Read-only record of one history document: its date, type, number, state, two amounts and client
 * fields. It has only getters, so every value comes from deserialization. Since it is
 * Serializable, every field it holds must stay serializable too.
 */
package com.dm.mpsappclientes.pojo;

import java.io.Serializable;

/**
 * Documento del historial (factura o pedido). Viaja en un Bundle como "history", por eso es
 * Serializable.
 */
public class DocumentHistory implements Serializable {

    private String fecha_documento;
    private String documento;
    private String numero_documento;
    private String estado;
    /**
     * The amounts are primitive doubles, so an absent value reads as 0.0, while an absent String
     * field reads as null.
     */
    private double monto;
    private double monto_itbi;
    private String cliente;
    private String tipo_ventas;
    private String nombre_cliente;

    public String getFecha_documento() {
        return fecha_documento;
    }

    public String getDocumento() {
        return documento;
    }

    public String getNumero_documento() {
        return numero_documento;
    }

    public String getEstado() {
        return estado;
    }

    public double getMonto() {
        return monto;
    }

    public double getMonto_itbi() {
        return monto_itbi;
    }

    public String getCliente() {
        return cliente;
    }

    public String getTipo_ventas() {
        return tipo_ventas;
    }

    public String getNombre_cliente() {
        return nombre_cliente;
    }
}
