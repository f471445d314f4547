package com.dorvatia.love.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to the stand-in server. {@link #params} holds the query parameters, then the form
 * fields of an urlencoded body, then the top-level fields of a JSON object body (later ones win).
 */
public final class Req {
    public final String method;
    /** "http", "https" or "ws". */
    public final String scheme;
    /** The Host header without its port, e.g. "api.example". */
    public final String host;
    /** The path without the query, e.g. "/cupid/gift/giftList". */
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<>();
    /** Header names in lower case, their first value. */
    public final Map<String, String> headers;
    public final byte[] body;

    public Req(String method, String scheme, String host, String pathAndQuery, Map<String, String> headers,
            byte[] body) {
        this.method = method;
        this.scheme = scheme;
        this.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
        int q = pathAndQuery.indexOf('?');
        this.path = q < 0 ? pathAndQuery : pathAndQuery.substring(0, q);
        this.headers = Collections.unmodifiableMap(headers);
        this.body = body == null ? new byte[0] : body;
        if (q >= 0) {
            parseForm(pathAndQuery.substring(q + 1), params);
        }
        String type = header("content-type");
        String text = bodyText().trim();
        if (type != null && type.contains("application/x-www-form-urlencoded")) {
            parseForm(text, params);
        } else if (text.startsWith("{")) {
            try {
                for (Map.Entry<String, JsonElement> e : Json.parse(text).getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } catch (RuntimeException notJson) {
                // a body that is no JSON object stays in body only
            }
        } else if (type == null && text.contains("=") && !text.contains("\n")) {
            parseForm(text, params);
        }
    }

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object, or an empty one. */
    public JsonObject json() {
        try {
            return Json.parse(bodyText()).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String otherwise) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? otherwise : v;
    }

    public long longParam(String name, long otherwise) {
        try {
            return Long.parseLong(params.get(name).trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    public int intParam(String name, int otherwise) {
        return (int) longParam(name, otherwise);
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    @Override
    public String toString() {
        return method + " " + scheme + "://" + host + path + " " + params;
    }
}
