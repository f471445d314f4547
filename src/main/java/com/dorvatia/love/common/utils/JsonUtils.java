/*
 * Shares one Gson instance for converting objects to and from JSON, and reads a single string
 * field with org.json.
 */
package com.dorvatia.love.common.utils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static Gson gson = new Gson();

    public static String toJson(Object src) {
        return gson.toJson(src);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static String getJsonString(String json, String field) {
        // Stays "" when the text is not a JSON object or the field is missing.
        String fieldValue = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            fieldValue = jsonObject.getString(field);
        } catch (JSONException e) {
        }
        return fieldValue;
    }
}
