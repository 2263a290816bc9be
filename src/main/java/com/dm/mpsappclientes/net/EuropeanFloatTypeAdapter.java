/*
 * Reads floats by delegating to EuropeanNumberTypeAdapter and narrowing the Double; writes the
 * float as a plain JSON number.
 */
package com.dm.mpsappclientes.net;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Igual que EuropeanNumberTypeAdapter, para Float.
 */
public class EuropeanFloatTypeAdapter extends TypeAdapter<Float> {

    private final EuropeanNumberTypeAdapter numbers = new EuropeanNumberTypeAdapter();

    @Override
    public void write(JsonWriter out, Float value) throws IOException {
        out.value(value);
    }

    @Override
    public Float read(JsonReader in) throws IOException {
        Double value = numbers.read(in);
        // Null stays null; otherwise the double is narrowed, e.g. "1.234,56" reads as 1234.56 and
        // becomes the nearest float.
        return value == null ? null : value.floatValue();
    }
}
