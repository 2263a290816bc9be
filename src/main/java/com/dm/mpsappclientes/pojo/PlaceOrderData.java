/*
 * Write-only order body: callers fill the header through setters and attach a list of Detalle
 * lines, then Gson turns the object into the JSON request. Nothing reads the fields back or checks
 * them, so it is the caller's job to set every key the server needs.
 */
package com.dm.mpsappclientes.pojo;

import java.util.ArrayList;

/**
 * Cuerpo de placeOrder: Gson lo serializa y los nombres de campo son las claves JSON enviadas.
 * Los campos en null no se envian.
 */
public class PlaceOrderData {

    /**
     * Every header field starts null, so any setter that is never called leaves its key out of the
     * request.
     */
    private String cliente;
    private String compania;
    private String documento;
    private String fecha_documento;
    private String numero_documento_movil;
    private String moneda;
    private String detalles_pago;
    private String usuario;
    private String direccion_pedido;
    private String metodo_envio;
    private String forma_pago;
    private String rnc_cedula;
    private String vendido_a;
    private String nota;
    private String telefono;
    /**
     * Sent as a JSON array of Detalle objects; if it is never set, the key is left out.
     */
    private ArrayList<Detalle> detalle;

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public void setCompania(String compania) {
        this.compania = compania;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public void setFecha_documento(String fecha_documento) {
        this.fecha_documento = fecha_documento;
    }

    public void setNumero_documento_movil(String numero_documento_movil) {
        this.numero_documento_movil = numero_documento_movil;
    }

    public void setMoneda(String moneda) {
        this.moneda = moneda;
    }

    public void setDetalles_pago(String detalles_pago) {
        this.detalles_pago = detalles_pago;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public void setDireccion_pedido(String direccion_pedido) {
        this.direccion_pedido = direccion_pedido;
    }

    public void setMetodo_envio(String metodo_envio) {
        this.metodo_envio = metodo_envio;
    }

    public void setForma_pago(String forma_pago) {
        this.forma_pago = forma_pago;
    }

    public void setRnc_cedula(String rnc_cedula) {
        this.rnc_cedula = rnc_cedula;
    }

    public void setVendido_a(String vendido_a) {
        this.vendido_a = vendido_a;
    }

    public void setNota(String nota) {
        this.nota = nota;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    /**
     * Keeps the caller's list rather than a copy, so lines added to it after this call are still
     * sent.
     */
    public void setDetalle(ArrayList<Detalle> detalle) {
        this.detalle = detalle;
    }

    /**
     * Linea del pedido.
     */
    public static class Detalle {

        private String articulo;
        /**
         * cantidad, precio and tasa_itbi are primitives and can never be null, so they are always
         * sent, as 0 or 0.0 when their setters are not called.
         */
        private int cantidad;
        private String empaque;
        private double precio;
        private double tasa_itbi;
        /**
         * The only free-text field of a line; it stays null and is left out unless set.
         */
        private String detalle_articulo;

        public void setArticulo(String articulo) {
            this.articulo = articulo;
        }

        public void setCantidad(int cantidad) {
            this.cantidad = cantidad;
        }

        public void setEmpaque(String empaque) {
            this.empaque = empaque;
        }

        public void setPrecio(double precio) {
            this.precio = precio;
        }

        public void setTasa_itbi(double tasa_itbi) {
            this.tasa_itbi = tasa_itbi;
        }

        public void setDetalle_articulo(String detalle_articulo) {
            this.detalle_articulo = detalle_articulo;
        }
    }
}
