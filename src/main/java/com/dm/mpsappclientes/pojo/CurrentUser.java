/*
 * Keeps the signed-in user's details in static fields, so the whole process shares one session,
 * read and written through static accessors without creating an instance. Nothing here saves the
 * values, so they last only while the class stays loaded. A restarted process starts with nulls, 0
 * for codigo and false for conected. Each setter overwrites one field, so a new sign-in must set
 * every field it needs or the earlier values remain.
 */
package com.dm.mpsappclientes.pojo;

public class CurrentUser {

    /**
     * An int, so an unset code reads as 0 rather than null.
     */
    private static int codigo;
    private static String compania;
    private static String nombre;
    private static String usuario;
    private static String contrasena;
    private static String role;
    private static String vendedor;
    /**
     * bloqueado, permitir_codigo_cliente and enrolado hold flags as Strings rather than booleans,
     * so tests on them compare text.
     */
    private static String bloqueado;
    private static String almacen;
    /**
     * Public, and also reachable through isConected and setConected, so a write through either
     * path changes the same value.
     */
    public static boolean conected = false;
    private static String rnc_cedula;
    private static String telefono_celular;
    private static String razon_social;
    private static String permitir_codigo_cliente;
    private static String codigo_cliente;
    private static String correo_electronico;
    private static String enrolado;

    public static String getCompania() {
        return compania;
    }

    public static void setCompania(String compania) {
        CurrentUser.compania = compania;
    }

    public static String getNombre() {
        return nombre;
    }

    public static void setNombre(String nombre) {
        CurrentUser.nombre = nombre;
    }

    /**
     * usuario and rnc_cedula are separate fields; setting one does not fill the other.
     */
    public static String getUsuario() {
        return usuario;
    }

    public static void setUsuario(String usuario) {
        CurrentUser.usuario = usuario;
    }

    public static String getContrasena() {
        return contrasena;
    }

    public static void setContrasena(String contrasena) {
        CurrentUser.contrasena = contrasena;
    }

    public static String getRole() {
        return role;
    }

    public static void setRole(String role) {
        CurrentUser.role = role;
    }

    public static String getVendedor() {
        return vendedor;
    }

    public static void setVendedor(String vendedor) {
        CurrentUser.vendedor = vendedor;
    }

    public static String getBloqueado() {
        return bloqueado;
    }

    public static void setBloqueado(String bloqueado) {
        CurrentUser.bloqueado = bloqueado;
    }

    public static String getAlmacen() {
        return almacen;
    }

    public static void setAlmacen(String almacen) {
        CurrentUser.almacen = almacen;
    }

    public static String getRnc_cedula() {
        return rnc_cedula;
    }

    public static void setRnc_cedula(String rnc_cedula) {
        CurrentUser.rnc_cedula = rnc_cedula;
    }

    public static String getTelefono_celular() {
        return telefono_celular;
    }

    public static void setTelefono_celular(String telefono_celular) {
        CurrentUser.telefono_celular = telefono_celular;
    }

    public static String getRazon_social() {
        return razon_social;
    }

    public static void setRazon_social(String razon_social) {
        CurrentUser.razon_social = razon_social;
    }

    public static String getPermitir_codigo_cliente() {
        return permitir_codigo_cliente;
    }

    public static void setPermitir_codigo_cliente(String permitir_codigo_cliente) {
        CurrentUser.permitir_codigo_cliente = permitir_codigo_cliente;
    }

    public static String getCodigo_cliente() {
        return codigo_cliente;
    }

    public static void setCodigo_cliente(String codigo_cliente) {
        CurrentUser.codigo_cliente = codigo_cliente;
    }

    public static String getCorreo_electronico() {
        return correo_electronico;
    }

    public static void setCorreo_electronico(String correo_electronico) {
        CurrentUser.correo_electronico = correo_electronico;
    }

    /**
     * Returns the public conected field, which is false until setConected(true) runs or the field
     * is written directly.
     */
    public static boolean isConected() {
        return conected;
    }

    /**
     * A static setter, so it changes the flag for every caller at once.
     */
    public static void setConected(boolean conected) {
        CurrentUser.conected = conected;
    }

    public static int getCodigo() {
        return codigo;
    }

    public static void setCodigo(int codigo) {
        CurrentUser.codigo = codigo;
    }

    public static String getEnrolado() {
        return enrolado;
    }

    public static void setEnrolado(String enrolado) {
        CurrentUser.enrolado = enrolado;
    }
}
