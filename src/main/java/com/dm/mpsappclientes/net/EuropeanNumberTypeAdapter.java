package com.dm.mpsappclientes.net;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Lee numeros enviados como numero JSON o como texto, en forma US ("118.0000", "1,234.56") o
 * europea ("1.234,56", "12,5"). null o "" da null, y Gson deja entonces un campo primitivo en 0.
 * Escribe numeros JSON simples, asi lo que escribe vuelve a leerse igual (carrito, cache del home).
 */
public class EuropeanNumberTypeAdapter extends TypeAdapter<Double> {

    @Override
    public void write(JsonWriter out, Double value) throws IOException {
        out.value(value);
    }

    @Override
    public Double read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String text = in.nextString().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return Double.parseDouble(normalize(text));
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException("Numero invalido: " + text, e);
        }
    }

    /**
     * Deja el texto con punto decimal y sin separador de miles. Con punto y coma, el ultimo de
     * los dos es el decimal. Una sola coma es decimal ("12,5"); un signo repetido es de miles.
     */
    static String normalize(String text) {
        int lastComma = text.lastIndexOf(',');
        int lastDot = text.lastIndexOf('.');
        if (lastComma >= 0 && lastDot >= 0) {
            if (lastComma > lastDot) {
                return text.replace(".", "").replace(',', '.');
            }
            return text.replace(",", "");
        }
        if (lastComma >= 0) {
            if (lastComma != text.indexOf(',')) {
                return text.replace(",", "");
            }
            return text.replace(',', '.');
        }
        if (lastDot >= 0 && lastDot != text.indexOf('.')) {
            return text.replace(".", "");
        }
        return text;
    }
}
