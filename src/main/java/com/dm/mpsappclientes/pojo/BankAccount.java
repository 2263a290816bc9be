/*
 * Holds one bank account entry received inside ConfirmationOrderData, with every value stored as a
 * String. None of the fields has @SerializedName, so Gson matches each field name exactly to a
 * JSON key. Renaming a field such as tipo_cuenta therefore leaves it null after parsing, with no
 * error.
 */
package com.dm.mpsappclientes.pojo;

public class BankAccount {

    private String codigo;
    private String descripcion;
    private String numero;
    /**
     * Stored as text rather than a boolean, so any test on it is a string comparison.
     */
    private String por_defecto;
    private String rnc_cedula;
    private String tipo_cuenta;

    /**
     * Takes the six values in field order; since all are Strings, swapping two arguments still
     * compiles but stores them in the wrong fields.
     */
    public BankAccount(String codigo,
                String descripcion,
                String numero,
                String por_defecto,
                String rnc_cedula,
                String tipo_cuenta) {
        this.codigo = codigo;
        this.descripcion = descripcion;
        this.numero = numero;
        this.por_defecto = por_defecto;
        this.rnc_cedula = rnc_cedula;
        this.tipo_cuenta = tipo_cuenta;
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

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getPor_defecto() {
        return por_defecto;
    }

    public void setPor_defecto(String por_defecto) {
        this.por_defecto = por_defecto;
    }

    public String getRnc_cedula() {
        return rnc_cedula;
    }

    public void setRnc_cedula(String rnc_cedula) {
        this.rnc_cedula = rnc_cedula;
    }

    public String getTipo_cuenta() {
        return tipo_cuenta;
    }

    public void setTipo_cuenta(String tipo_cuenta) {
        this.tipo_cuenta = tipo_cuenta;
    }


}
