/*
 * Read-only holder for one category's code, description and product list; with no constructor or
 * setters, its fields stay null unless a deserializer fills them.
 */
package com.dm.mpsappclientes.pojo;

import java.util.List;

/**
 * Categoria destacada del home con sus productos.
 */
public class CategoryWithProducts {

    private String codigo;
    private String descripcion;
    private List<Product> productos;

    public String getCodigo() {
        return codigo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    /**
     * Returns the stored list itself, so callers share it and any change they make is seen here.
     */
    public List<Product> getProductos() {
        return productos;
    }
}
