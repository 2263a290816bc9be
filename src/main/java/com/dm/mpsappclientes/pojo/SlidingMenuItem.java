package com.dm.mpsappclientes.pojo;

/**
 * Opcion del menu lateral: titulo e icono (recurso drawable).
 */
public class SlidingMenuItem {

    private final String title;
    private final int iconRes;

    public SlidingMenuItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
