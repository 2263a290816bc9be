/*
 * Holds app-wide constants: the base server address and theme image folder, single-letter yes/no
 * values, shared-preference keys, tag keys for passing values, document type names and the result
 * codes the server returns.
 */
package com.dm.mpsappclientes.misc;

public class Constants {

    /**
     * Both paths end in a slash, so relative endpoint or image paths can be appended directly
     * without adding a separator.
     */
    public static final String SERVER_IP = "http://api.example:81/clientes/app/";
    public static final String THEME_PATH = "images/App/";

    /**
     * Single-letter text flags, so matching against them is case-sensitive string equality.
     */
    public static final String YES = "S";
    public static final String NO = "N";

    /**
     * Keys under which login state, cart, cached home data, server address and stored credentials
     * are saved.
     */
    public static final String SHARED_PREFERENCE_LOGIN_TAG = "login_var";
    public static final String SHARED_PREFERENCE_CART = "shopping_cart";
    public static final String SHARED_PREFERENCE_HOME_DATA = "home_data_cache";
    public static final String SHARED_PREFERENCE_SERVER_IP = "server_ip";
    public static final String SHARED_PREFERENCE_USER = "user";
    public static final String SHARED_PREFERENCE_PASS = "pass";

    public static final String PRODUCT_TAG = "articulo";

    public static final String CATEGORY_CODE_TAG = "categoria";
    public static final String OFFER_TAG = "offer";
    public static final String DOCUMENT_HISTORY_TAG = "history";
    public static final String DOCUMENT_TYPE_TAG = "document_type";
    public static final String DOCUMENT_TYPE_ORDER_TAG = "PEDIDO";
    public static final String DOCUMENT_TYPE_INVOICE_TAG = "FACTURA";
    public static final String NO_CATEGORY_FILTER_TAG = "no_category_filter";

    /**
     * Result codes are String values, so checks must use string comparison against the response
     * text rather than integer parsing.
     */
    public static final String CODE_OK = "100";
    public static final String CODE_ERROR = "101";
    public static final String CODE_NO_DATA_FOUND = "103";
    public static final String CODE_OLD_PASSWORD_NO_MATCH = "110";
    public static final String CODE_SAME_PASSWORD = "111";
    public static final String CODE_USER_ALREADY_EXISTS = "114";



    /** Limite máximo de ancho/alto al cargar imágenes. */
    public static final int MAX_IMAGE_LOAD_DIMENSION_PX = 1024;
}
