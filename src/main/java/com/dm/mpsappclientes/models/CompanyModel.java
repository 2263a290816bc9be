/*
 * Maps the table of company settings to a ReactiveAndroid model: identity and contact data, the
 * tax rate and whether prices include it, the order document and document prefix, the sale
 * currency, the sale-request validity days, theme colors, a video address and offer fields. The
 * app reads a single row through getCompany and clears the table with deleteAll. Tools reads the
 * colors, currency and prefix from that row, and ProgressBarDialog reads the background color
 * through Tools.
 */
package com.dm.mpsappclientes.models;

import com.dm.mpsappclientes.misc.AppDatabase;
import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;
import com.reactiveandroid.query.Delete;
import com.reactiveandroid.query.Select;

/**
 * Columns are identified by the annotation names, so renaming a Java field leaves the stored
 * column unchanged, while editing an annotation name changes the column the field maps to.
 */
@Table(database = AppDatabase.class, name = "CompanyModel")
public class CompanyModel extends Model {

    @PrimaryKey
    private Long id;

    @Column(name="compania")
    private String compania;

    @Column(name="descripcion")
    private String descripcion;

    @Column(name = "direccion")
    private String direccion;

    @Column(name = "rnc")
    private String rnc;

    @Column(name = "telefono")
    private String telefono;

    @Column(name = "ipserver")
    private String ipserver;

    @Column(name = "email")
    private String email;

    @Column(name = "precio_articulo_incluye_itbis")
    private String precio_articulo_incluye_itbis;

    /**
     * A primitive double cannot hold null, so a new object starts with a rate of 0.
     */
    @Column(name="tasa_itbis")
    private double tasa_itbis;

    @Column(name="documento_pedido")
    private String documento_pedido;

    /**
     * Tools.cleanNumberInt removes this text from typed quantities after stripping "$" and ","
     * from it.
     */
    @Column(name="moneda_venta_cliente")
    private String moneda_venta_cliente;

    /**
     * Tools.getNextSecuence places this prefix first, ahead of the user code, in every generated
     * sequence.
     */
    @Column(name="prefijo_documento")
    private String prefijo_documento;

    @Column(name="dias_valido_solicitud_venta")
    private int dias_valido_solicitud_venta;

    /**
     * Both colors are parsed by Color.parseColor in Tools; blank or invalid text makes Tools use
     * its defaults.
     */
    @Column(name = "color_background")
    private String color_background;

    @Column(name = "color_texto")
    private String color_texto;

    @Column(name = "video_url")
    private String video_url;

    @Column(name = "oferta")
    private String oferta;

    @Column(name = "nombre_oferta")
    private String nombre_oferta;
    /**
     * Runs a query on each call, with no caching. It returns the first row fetched, or null when
     * the table is empty; with several rows and no ordering, which row comes back is not fixed by
     * this query.
     */
    public static CompanyModel getCompany() {
        return Select.from(CompanyModel.class).fetchSingle();
    }

    /**
     * Removes every row, so getCompany returns null until a new row is saved.
     */
    public static void deleteAll() {
        Delete.from(CompanyModel.class).execute();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Reads and writes the same compania field as getCompania and setCompania.
     */
    public String getCodigo() {
        return compania;
    }

    public void setCodigo(String compania) {
        this.compania = compania;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getRnc() {
        return rnc;
    }

    public void setRnc(String rnc) {
        this.rnc = rnc;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getPrecio_articulo_incluye_itbis() {
        return precio_articulo_incluye_itbis;
    }

    public void setPrecio_articulo_incluye_itbis(String precio_articulo_incluye_itbis) {
        this.precio_articulo_incluye_itbis = precio_articulo_incluye_itbis;
    }

    public double getTasa_itbis() {
        return tasa_itbis;
    }

    public void setTasa_itbis(double tasa_itbis) {
        this.tasa_itbis = tasa_itbis;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIpserver() {
        return ipserver;
    }

    public void setIpserver(String ipserver) {
        this.ipserver = ipserver;
    }

    public String getDocumento_pedido() {
        return documento_pedido;
    }

    public void setDocumento_pedido(String documento_pedido) {
        this.documento_pedido = documento_pedido;
    }

    public String getMoneda_venta_cliente() {
        return moneda_venta_cliente;
    }

    public void setMoneda_venta_cliente(String moneda_venta_cliente) {
        this.moneda_venta_cliente = moneda_venta_cliente;
    }

    public String getPrefijo_documento() {
        return prefijo_documento;
    }

    public void setPrefijo_documento(String prefijo_documento) {
        this.prefijo_documento = prefijo_documento;
    }

    public int getDias_valido_solicitud_venta() {
        return dias_valido_solicitud_venta;
    }

    public void setDias_valido_solicitud_venta(int dias_valido_solicitud_venta) {
        this.dias_valido_solicitud_venta = dias_valido_solicitud_venta;
    }

    public String getColor_background() {
        return color_background;
    }

    public void setColor_background(String color_background) {
        this.color_background = color_background;
    }

    public String getColor_texto() {
        return color_texto;
    }

    public void setColor_texto(String color_texto) {
        this.color_texto = color_texto;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getCompania() {
        return compania;
    }

    public void setCompania(String compania) {
        this.compania = compania;
    }

    public String getOferta() {
        return oferta;
    }

    public void setOferta(String oferta) {
        this.oferta = oferta;
    }

    public String getNombre_oferta() {
        return nombre_oferta;
    }

    public void setNombre_oferta(String nombre_oferta) {
        this.nombre_oferta = nombre_oferta;
    }
}
