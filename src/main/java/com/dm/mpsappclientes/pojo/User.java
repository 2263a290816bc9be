/*
 * Carries one user's account data in private fields, each exposed through a getter and setter that
 * store and return the value exactly as given, with no checks or conversion. All fields are
 * Strings except codigo, an int.
 */
package com.dm.mpsappclientes.pojo;

public class User {
    private String nombre;
    private String usuario;
    /**
     * contrasena is stored and returned like any other field; this class does not transform it.
     */
    private String contrasena;
    private String enrolado;
    private String role;
    private String vendedor;
    /**
     * bloqueado is a String rather than a boolean, so any text can be stored; this class does not
     * define which values are meaningful.
     */
    private String bloqueado;
    private String almacen;
    private String rnc_cedula;
    private String telefono_celular;
    private String razon_social;
    private String permitir_codigo_cliente;
    private String codigo_cliente;
    private String correo_electronico;
    /**
     * code and codigo are independent: setting one leaves the other unchanged.
     */
    private String code;
    /**
     * As a primitive int, codigo reads 0 when never set, which looks the same as an explicit 0.
     */
    private int codigo;

    /**
     * The only constructor; it leaves every String null and codigo 0, so getters return null until
     * a setter has run.
     */
    public User() {
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getContrasena() {
        return contrasena;
    }

    public void setContrasena(String contrasena) {
        this.contrasena = contrasena;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getVendedor() {
        return vendedor;
    }

    public void setVendedor(String vendedor) {
        this.vendedor = vendedor;
    }

    public String getBloqueado() {
        return bloqueado;
    }

    public void setBloqueado(String bloqueado) {
        this.bloqueado = bloqueado;
    }

    public String getAlmacen() { return almacen; }

    public void setAlmacen(String almacen) { this.almacen = almacen; }

    public String getRnc_cedula() {
        return rnc_cedula;
    }

    public void setRnc_cedula(String rnc_cedula) {
        this.rnc_cedula = rnc_cedula;
    }

    public String getTelefono_celular() {
        return telefono_celular;
    }

    public void setTelefono_celular(String telefono_celular) {
        this.telefono_celular = telefono_celular;
    }

    public String getRazon_social() {
        return razon_social;
    }

    public void setRazon_social(String razon_social) {
        this.razon_social = razon_social;
    }

    public String getPermitir_codigo_cliente() {
        return permitir_codigo_cliente;
    }

    public void setPermitir_codigo_cliente(String permitir_codigo_cliente) {
        this.permitir_codigo_cliente = permitir_codigo_cliente;
    }

    public String getCodigo_cliente() {
        return codigo_cliente;
    }

    public void setCodigo_cliente(String codigo_cliente) {
        this.codigo_cliente = codigo_cliente;
    }

    public String getCorreo_electronico() {
        return correo_electronico;
    }

    public void setCorreo_electronico(String correo_electronico) {
        this.correo_electronico = correo_electronico;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) { this.codigo = codigo; }

    public String getEnrolado() {
        return enrolado;
    }

    public void setEnrolado(String enrolado) { this.enrolado = enrolado; }
}
