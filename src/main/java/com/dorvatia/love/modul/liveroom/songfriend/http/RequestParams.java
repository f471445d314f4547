/*
 * Collects string parameters in a LinkedHashMap, so iteration keeps insertion order. toString
 * renders them as URL-encoded key=value pairs joined by ampersands.
 */
package com.dorvatia.love.modul.liveroom.songfriend.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters, kept in the order they were put, encoded as a query or form body.
 */
public class RequestParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        // A pair with a null key or value is dropped without notice. Putting an existing key
        // replaces its value but keeps its first position.
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    /**
     * Returns the live map itself, so changes a caller makes to it show up in later toString
     * output.
     */
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        return sb.toString();
    }
}
