package com.dorvatia.love.modul.utils;

import com.google.gson.Gson;

/**
 * JSON text of plain values and lists.
 */
public final class JsonHelper {

    private static final Gson GSON = new Gson();

    private JsonHelper() {
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
