package com.dorvatia.love.modul.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reading values and lists of objects out of org.json values.
 */
public final class JsonUtils {

    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    /** Each element of the array as an object of the class; elements that don't fit are skipped. */
    public static <T> ArrayList<T> parseList(JSONArray array, Class<T> clazz) {
        ArrayList<T> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                T item = GSON.fromJson(array.get(i).toString(), clazz);
                if (item != null) {
                    list.add(item);
                }
            } catch (JSONException | JsonParseException e) {
                // skipped
            }
        }
        return list;
    }

    public static <T> ArrayList<T> parseArray(JSONArray array, Class<T> clazz) {
        return parseList(array, clazz);
    }

    /** The value under the key as text, "" when it is missing or null. */
    public static String getString(JSONObject object, String key) {
        if (object == null || object.isNull(key)) {
            return "";
        }
        return object.optString(key, "");
    }

    /** The value under the key as a number, 0 when it is missing or not a number. */
    public static long optLong(JSONObject object, String key) {
        return object == null ? 0 : object.optLong(key, 0);
    }
}
