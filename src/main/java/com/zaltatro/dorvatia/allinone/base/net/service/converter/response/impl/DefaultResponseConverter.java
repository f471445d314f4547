package com.zaltatro.dorvatia.allinone.base.net.service.converter.response.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zaltatro.dorvatia.allinone.base.net.service.converter.response.ResponseConverter;

import java.lang.reflect.Type;

/**
 * Reads the answer as UTF-8 JSON into the requested type with Gson.
 */
public class DefaultResponseConverter implements ResponseConverter {
    /**
     * A number read into an untyped place (Object, a Map's values) comes as an Integer when it
     * fits, else a Long, else a Double: the callers cast a whole-number answer to Integer.
     */
    private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(in -> {
        String n = in.nextString();
        try {
            return Integer.valueOf(n);
        } catch (NumberFormatException notInt) {
            try {
                return Long.valueOf(n);
            } catch (NumberFormatException notLong) {
                return Double.valueOf(n);
            }
        }
    }).create();

    @Override
    public Object convert(byte[] data, Type type) throws Exception {
        if (data == null) {
            return null;
        }
        return gson.fromJson(new String(data, "UTF-8"), type);
    }
}
