package com.dm.mpsappclientes.pojo;

/**
 * Totales por cliente (TOTALS del estado de cuenta y del historial) y fila del selector de
 * cliente. origen indica de donde viene el monto: "EC" estado de cuenta (balance), "HD"
 * historial de documentos (monto).
 */
public class SpinnerClient {

    private String compania;
    private String cliente;
    private String nombre_cliente;
    private double balance;
    private double monto;
    private String tipo_ventas;
    private String origen;

    public SpinnerClient(String compania, String cliente, String nombre_cliente, double amount, String origen) {
        this.compania = compania;
        this.cliente = cliente;
        this.nombre_cliente = nombre_cliente;
        this.origen = origen;
        if ("EC".equals(origen)) {
            this.balance = amount;
        } else {
            this.monto = amount;
        }
    }

    public String getCompania() {
        return compania;
    }

    public String getCliente() {
        return cliente;
    }

    public String getNombre_cliente() {
        return nombre_cliente;
    }

    public double getBalance() {
        return balance;
    }

    public double getMonto() {
        return monto;
    }

    public String getTipo_ventas() {
        return tipo_ventas;
    }

    public String getOrigen() {
        return origen;
    }
}
