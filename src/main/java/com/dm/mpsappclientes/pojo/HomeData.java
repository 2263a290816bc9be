/*
 * Holds the home screen payload from Api.getHomeData: a code and a message plus five lists of
 * categories and products. Each @SerializedName ties a camelCase field to its snake_case JSON key,
 * for example productos_oferta to productosOferta. The Java names can change freely, but the
 * annotation values must match the server's keys. A key the server leaves out stays null rather
 * than becoming an empty list.
 */
package com.dm.mpsappclientes.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeData {

    /**
     * code is a String, so a numeric JSON code arrives as its text.
     */
    @SerializedName("code")
    private String code;

    @SerializedName("message")
    private String message;

    @SerializedName("categorias")
    private List<Category> categorias;

    @SerializedName("productos_oferta")
    private List<Product> productosOferta;

    @SerializedName("productos_nuevos")
    private List<Product> productosNuevos;

    @SerializedName("productos_destacados")
    private List<Product> productosDestacados;

    /**
     * The only list typed as CategoryWithProducts; the others hold Category or Product.
     */
    @SerializedName("categorias_destacadas")
    private List<CategoryWithProducts> categoriasDestacadas;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Category> getCategorias() {
        return categorias;
    }

    public void setCategorias(List<Category> categorias) {
        this.categorias = categorias;
    }

    public List<Product> getProductosOferta() {
        return productosOferta;
    }

    public void setProductosOferta(List<Product> productosOferta) {
        this.productosOferta = productosOferta;
    }

    public List<Product> getProductosNuevos() {
        return productosNuevos;
    }

    public void setProductosNuevos(List<Product> productosNuevos) {
        this.productosNuevos = productosNuevos;
    }

    public List<Product> getProductosDestacados() {
        return productosDestacados;
    }

    public void setProductosDestacados(List<Product> productosDestacados) {
        this.productosDestacados = productosDestacados;
    }

    public List<CategoryWithProducts> getCategoriasDestacadas() {
        return categoriasDestacadas;
    }

    public void setCategoriasDestacadas(List<CategoryWithProducts> categoriasDestacadas) {
        this.categoriasDestacadas = categoriasDestacadas;
    }
}
