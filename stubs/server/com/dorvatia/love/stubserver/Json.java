package com.dorvatia.love.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The envelopes the app's parsers read: {@code ResponseEntity} / {@code BaseResponseEntity}
 * ({@code code}, {@code msg}, {@code data}, {@code times}, {@code errorType}); code 0 is success.
 */
public final class Json {
    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private Json() {
    }

    /** {"code":0,"msg":"success","data":data,"times":now}. */
    public static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        m.put("msg", "success");
        m.put("data", data);
        m.put("times", System.currentTimeMillis());
        return m;
    }

    /** {"code":code,"msg":msg,"data":null,"errorType":"...","times":now}. */
    public static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", null);
        m.put("errorType", String.valueOf(code));
        m.put("times", System.currentTimeMillis());
        return m;
    }

    /** An ordered map built from name, value pairs: {@code Json.map("id", 1, "name", "a")}. */
    public static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            m.put(String.valueOf(pairs[i]), pairs[i + 1]);
        }
        return m;
    }

    public static String write(Object o) {
        return GSON.toJson(o);
    }

    public static JsonElement parse(String s) {
        return JsonParser.parseString(s);
    }
}
