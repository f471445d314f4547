package com.zaltatro.dorvatia.allinone.base.net.service.converter.response.impl;

import com.google.gson.Gson;
import com.zaltatro.dorvatia.allinone.base.net.service.converter.response.ResponseConverter;

import java.lang.reflect.Type;

/**
 * Reads the answer as UTF-8 JSON into the requested type with Gson.
 */
public class DefaultResponseConverter implements ResponseConverter {
    private final Gson gson = new Gson();

    @Override
    public Object convert(byte[] data, Type type) throws Exception {
        if (data == null) {
            return null;
        }
        return gson.fromJson(new String(data, "UTF-8"), type);
    }
}
