/*
 * Each case wraps a raw JSON value in a one-field object, reads it as a CartItem and checks its
 * precio, so the cases exercise whatever number handling the app's Gson registers. The second test
 * writes a CartItem with toJson and reads it back.
 */
package com.dm.mpsappclientes.net;

import static org.junit.Assert.assertEquals;

import com.dm.mpsappclientes.pojo.CartItem;
import com.google.gson.Gson;

import org.junit.Test;

/** The number forms the server sends, read and written through the app's one Gson. */
public class NumberAdaptersTest {

    private final Gson gson = RetrofitInstance.createGson();

    /**
     * json is pasted in verbatim, so the string cases pass their own quotes and the number and
     * null cases pass none.
     */
    private double precio(String json) {
        return gson.fromJson("{\"precio\":" + json + "}", CartItem.class).getPrecio();
    }

    @Test
    public void readsUsAndEuropeanForms() {
        assertEquals(118.0, precio("118"), 0);
        assertEquals(118.0, precio("\"118.0000\""), 0);
        // Traced through normalize, the last comma comes after the last dot, so the dots are
        // dropped and the comma becomes the point: 1234.56.
        assertEquals(1234.56, precio("\"1.234,56\""), 1e-9);
        assertEquals(1234.56, precio("\"1,234.56\""), 1e-9);
        // There is only one comma and no dot, so the comma is taken as the decimal point: 12.5.
        assertEquals(12.5, precio("\"12,5\""), 0);
        // Both empty text and null read as null, and the primitive field then keeps its default of
        // 0.
        assertEquals(0.0, precio("\"\""), 0);
        assertEquals(0.0, precio("null"), 0);
    }

    @Test
    public void whatItWritesReadsBackUnchanged() {
        CartItem item = new CartItem();
        item.setPrecio(1234.5);
        item.setTasa_itbis(18);
        CartItem back = gson.fromJson(gson.toJson(item), CartItem.class);
        assertEquals(1234.5, back.getPrecio(), 0);
        assertEquals(18.0, back.getTasa_itbis(), 0);
    }
}
