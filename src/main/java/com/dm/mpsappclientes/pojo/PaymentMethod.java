/*
 * Holds one payment option from ConfirmationOrderData, with all four values stored as Strings.
 * Gson fills them by exact field name, so the JSON must use keys such as require_voucher.
 */
package com.dm.mpsappclientes.pojo;

public class PaymentMethod {

    private String codigo;
    private String descripcion;
    private String por_defecto;
    /**
     * A String flag rather than a boolean, so code that tests it compares text.
     */
    private String require_voucher;

    /**
     * Takes the values in field order; swapping two String arguments still compiles but stores
     * them in the wrong fields.
     */
    public PaymentMethod(String codigo, String descripcion, String por_defecto, String require_voucher) {
        this.codigo = codigo;
        this.descripcion = descripcion;
        this.por_defecto = por_defecto;
        this.require_voucher = require_voucher;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getPor_defecto() {
        return por_defecto;
    }

    public void setPor_defecto(String por_defecto) {
        this.por_defecto = por_defecto;
    }

    public String getRequire_voucher() {
        return require_voucher;
    }

    public void setRequire_voucher(String require_voucher) {
        this.require_voucher = require_voucher;
    }


}
