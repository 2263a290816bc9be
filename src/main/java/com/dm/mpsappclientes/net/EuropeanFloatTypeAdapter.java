package com.dm.mpsappclientes.net;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Igual que EuropeanNumberTypeAdapter, para Float.
 */
public class EuropeanFloatTypeAdapter extends TypeAdapter<Float> {

    @Override
    public void write(JsonWriter out, Float value) throws IOException {
        out.value(value);
    }

    @Override
    public Float read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String text = in.nextString().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return Float.parseFloat(EuropeanNumberTypeAdapter.normalize(text));
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException("Numero invalido: " + text, e);
        }
    }
}
