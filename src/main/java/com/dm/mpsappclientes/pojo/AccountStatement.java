/*
 * Holds one statement line with only getters, so its values come from reflective deserialization
 * matching these field names.
 */
package com.dm.mpsappclientes.pojo;

public class AccountStatement {

    private String fecha_documento;
    private String documento;
    private String numero_documento;
    /**
     * Primitive doubles, so an absent or null amount reads as 0.
     */
    private double monto;
    private double balance;
    private String cliente;

    public String getFecha_documento() {
        return fecha_documento;
    }

    public String getDocumento() {
        return documento;
    }

    public String getNumero_documento() {
        return numero_documento;
    }

    public double getMonto() {
        return monto;
    }

    public double getBalance() {
        return balance;
    }

    public String getCliente() {
        return cliente;
    }
}
