/*
 * Holds one currency record in which every field, including tasa_conversion, is a String. No field
 * is numeric, so the double and float adapters registered in RetrofitInstance.createGson never
 * apply here, and code that needs the rate as a number must parse the text itself. Gson maps
 * fields by exact name, so renaming a field breaks parsing.
 */
package com.dm.mpsappclientes.pojo;

public class Currency {

    private String compania;
    /**
     * The rate stays exactly as the server sent it, and fecha_tasa_conversion is also raw text
     * with no date parsing.
     */
    private String tasa_conversion;
    private String fecha_tasa_conversion;
    private String signo;
    private String moneda;
    private String nombre_moneda;
    private String nombre_corto;
    private String moneda_oficial;

    public String getCompania() {
        return compania;
    }

    public void setCompania(String compania) {
        this.compania = compania;
    }

    public String getTasa_conversion() {
        return tasa_conversion;
    }

    public void setTasa_conversion(String tasa_conversion) {
        this.tasa_conversion = tasa_conversion;
    }

    public String getFecha_tasa_conversion() {
        return fecha_tasa_conversion;
    }

    public void setFecha_tasa_conversion(String fecha_tasa_conversion) {
        this.fecha_tasa_conversion = fecha_tasa_conversion;
    }

    public String getSigno() {
        return signo;
    }

    public void setSigno(String signo) {
        this.signo = signo;
    }

    public String getMoneda() {
        return moneda;
    }

    public void setMoneda(String moneda) {
        this.moneda = moneda;
    }

    public String getNombre_moneda() {
        return nombre_moneda;
    }

    public void setNombre_moneda(String nombre_moneda) {
        this.nombre_moneda = nombre_moneda;
    }

    public String getNombre_corto() {
        return nombre_corto;
    }

    public void setNombre_corto(String nombre_corto) {
        this.nombre_corto = nombre_corto;
    }

    public String getMoneda_oficial() {
        return moneda_oficial;
    }

    public void setMoneda_oficial(String moneda_oficial) {
        this.moneda_oficial = moneda_oficial;
    }
}
