/*
 * Catalogue category holding codes, descriptions, an image and an optional subcategory tree.
 * Nested categories share this same type, so a tree of any depth serializes as one object graph
 * when the category travels in a Bundle. Every field is a String, a boolean or a list of Category,
 * so the graph stays serializable as long as that list is.
 */
package com.dm.mpsappclientes.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * Categoria del catalogo. Viaja en un Bundle como "categoria", por eso es Serializable.
 * subcategorias trae el arbol desde el servidor; codigo1 (codigo del padre) y subcategoria solo
 * los llena la app.
 */
public class Category implements Serializable {

    /**
     * Identifier passed to other screens and requests; the three-argument constructor sets it.
     */
    private String codigo;
    private String descripcion;
    private String imagen;
    private String clasificacion1;
    private String clasificacion2;
    private String descripcion_clasificacion1;
    private String descripcion_clasificacion2;
    /**
     * Stays null unless set by the app itself.
     */
    private String codigo1;
    private String codigo2;
    private String descripcion_completa;
    private String categoria_default_catalogo;
    /**
     * Null when the server sends no subcategories, so callers must check for null before
     * iterating.
     */
    private List<Category> subcategorias;
    /**
     * Primitive, so it defaults to false for categories read from the server.
     */
    private boolean subcategoria;

    /**
     * No-argument constructor lets reflective deserialization create instances.
     */
    public Category() {
    }

    /**
     * Sets only codigo, descripcion and imagen; every other field stays null, and subcategoria
     * stays false.
     */
    public Category(String codigo, String descripcion, String imagen) {
        this.codigo = codigo;
        this.descripcion = descripcion;
        this.imagen = imagen;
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

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getClasificacion1() {
        return clasificacion1;
    }

    public void setClasificacion1(String clasificacion1) {
        this.clasificacion1 = clasificacion1;
    }

    public String getClasificacion2() {
        return clasificacion2;
    }

    public void setClasificacion2(String clasificacion2) {
        this.clasificacion2 = clasificacion2;
    }

    public String getDescripcion_clasificacion1() {
        return descripcion_clasificacion1;
    }

    public void setDescripcion_clasificacion1(String descripcion_clasificacion1) {
        this.descripcion_clasificacion1 = descripcion_clasificacion1;
    }

    public String getDescripcion_clasificacion2() {
        return descripcion_clasificacion2;
    }

    public void setDescripcion_clasificacion2(String descripcion_clasificacion2) {
        this.descripcion_clasificacion2 = descripcion_clasificacion2;
    }

    public String getCodigo1() {
        return codigo1;
    }

    public void setCodigo1(String codigo1) {
        this.codigo1 = codigo1;
    }

    public String getCodigo2() {
        return codigo2;
    }

    public void setCodigo2(String codigo2) {
        this.codigo2 = codigo2;
    }

    public String getDescripcion_completa() {
        return descripcion_completa;
    }

    public void setDescripcion_completa(String descripcion_completa) {
        this.descripcion_completa = descripcion_completa;
    }

    public String getCategoria_default_catalogo() {
        return categoria_default_catalogo;
    }

    public void setCategoria_default_catalogo(String categoria_default_catalogo) {
        this.categoria_default_catalogo = categoria_default_catalogo;
    }

    /**
     * Returns the stored list itself, so changes made by the caller affect this category.
     */
    public List<Category> getSubcategorias() {
        return subcategorias;
    }

    /**
     * Stores the reference as given, without copying; for the category to pass through a Bundle,
     * the list must be a serializable implementation such as ArrayList.
     */
    public void setSubcategorias(List<Category> subcategorias) {
        this.subcategorias = subcategorias;
    }

    public boolean isSubcategoria() {
        return subcategoria;
    }

    /**
     * Marks a category as nested; categories read from the server keep the default false until
     * this is called.
     */
    public void setSubcategoria(boolean subcategoria) {
        this.subcategoria = subcategoria;
    }
}
