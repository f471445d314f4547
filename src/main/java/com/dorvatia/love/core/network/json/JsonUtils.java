/*
 * Shared Gson instances. toJson on an Object uses default Gson, while toJson on a JsonElement uses
 * an instance with HTML escaping off, so characters such as < and = stay literal.
 */
package com.dorvatia.love.core.network.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

public class JsonUtils {

    public static Gson gson = new Gson();

    /** The same instance under the name the live room reads. */
    public static final Gson GSON = gson;

    private static Gson plainGson = new GsonBuilder().disableHtmlEscaping().create();

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static String toJson(JsonElement element) {
        return plainGson.toJson(element);
    }
}
