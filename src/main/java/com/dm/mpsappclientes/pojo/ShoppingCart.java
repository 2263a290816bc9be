/*
 * Keeps one process-wide cart in a static list and mirrors it to SharedPreferences as JSON under a
 * per-user key. initialize must run first; until then addToCart and removeItem do nothing and
 * clear only empties memory. Each mutating method rewrites the whole list to storage, and getTotal
 * sums the same list with tax using the company setting.
 */
package com.dm.mpsappclientes.pojo;

import android.content.Context;
import android.content.SharedPreferences;

import com.dm.mpsappclientes.models.CompanyModel;
import com.dm.mpsappclientes.net.RetrofitInstance;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShoppingCart {
    /**
     * Handed out as-is by getCartList, so edits made through that list or its items are saved only
     * when persistCart or another saving method runs.
     */
    private static final List<CartItem> cartItems = new ArrayList<>();
    private static Context appContext;

    // Initialize cart with context and load saved items
    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
        loadCart(appContext);
    }

    public static List<CartItem> getCartList() {
        return cartItems;
    }

    public static void addToCart(CartItem product) {
        if (appContext == null) return;

        boolean product_already_added = false;

        // Matches on codigo plus unidad_empaque without stopping at the first hit: an entry A/U
        // with cantidad 2 plus an added A/U with cantidad 3 becomes 5 and the new object is
        // dropped, while a different unit adds a separate line.
        for (CartItem cartItem : cartItems) {
            if (cartItem.getCodigo().equals(product.getCodigo()) && cartItem.getUnidad_empaque().equals(product.getUnidad_empaque())) {
                cartItem.setCantidad(cartItem.getCantidad() + product.getCantidad());
                product_already_added = true;
            }
        }
        if (!product_already_added) {
            cartItems.add(product);
        }

        saveCart(appContext);
    }

    public static void removeItem(CartItem cartItemToRemove) {
        if (appContext == null) return;

        // Iterator.remove avoids a ConcurrentModificationException, and every entry sharing codigo
        // and unidad_empaque is removed, not just the first.
        Iterator<CartItem> iterator = cartItems.iterator();
        while (iterator.hasNext()) {
            CartItem cartItem = iterator.next();
            if (cartItem.getCodigo().equals(cartItemToRemove.getCodigo()) && cartItem.getUnidad_empaque().equals(cartItemToRemove.getUnidad_empaque())) {
                iterator.remove();
            }
        }

        saveCart(appContext);
    }

    public static double getTotal() {
        double sumTotal = 0;

        for (CartItem item : getCartList()) {
            // Calculate the total price for the current item
            double precio = item.getPrecio();
            double tasaItbis = item.getTasa_itbis() / 100;
            // With no company loaded the flag is null, so prices are treated as excluding tax.
            String precioIncluyeItbis = CompanyModel.getCompany() != null ? CompanyModel.getCompany().getPrecio_articulo_incluye_itbis() : null;

            // Example: precio 118, tasa_itbis 18, cantidad 2; with "S" the price becomes 100,
            // giving 200 plus 36 tax, 236; otherwise 236 plus 42.48 tax, 278.48.
            if (precioIncluyeItbis != null && precioIncluyeItbis.equals("S")) {
                precio = precio / (1 + tasaItbis);
            }

            double subTotal = precio * item.getCantidad();
            double totalItbis = subTotal * tasaItbis;
            double total = subTotal + totalItbis;

            sumTotal += total;
        }

        return sumTotal;
    }

    public static void clear() {
        cartItems.clear();
        if (appContext != null) {
            saveCart(appContext);
        }
    }

    // Call this when cart items are modified to persist changes
    public static void persistCart() {
        if (appContext != null) {
            saveCart(appContext);
        }
    }

    // Save cart items to SharedPreferences
    private static void saveCart(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("login_var", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            Gson gson = RetrofitInstance.createGson();
            
            // Convert cart items to JSON string
            String cartJson = gson.toJson(cartItems);
            
            // Save with a user-specific key
            String userKey = "shopping_cart_" + CurrentUser.getUsuario();
            // The key is rebuilt on each save from CurrentUser, so the list is written under
            // whichever user is current at that moment; any error is only printed.
            editor.putString(userKey, cartJson);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Load cart items from SharedPreferences
    private static void loadCart(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("login_var", Context.MODE_PRIVATE);
            String userKey = "shopping_cart_" + CurrentUser.getUsuario();
            String cartJson = prefs.getString(userKey, null);

            // A missing, empty or unparsable value leaves the in-memory list as it was; otherwise
            // its contents are replaced, not merged.
            if (cartJson != null && !cartJson.isEmpty()) {
                Gson gson = RetrofitInstance.createGson();
                Type cartType = new TypeToken<ArrayList<CartItem>>() {
                }.getType();
                List<CartItem> savedItems = gson.fromJson(cartJson, cartType);
                
                if (savedItems != null) {
                    cartItems.clear();
                    cartItems.addAll(savedItems);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
