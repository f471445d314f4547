package com.dorvatia.love.core.params;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The common request parameters (see {@link ApiParams}) for requests whose body is a JSON object.
 */
public final class CommonParams {

    private CommonParams() {
    }

    /** Adds the common parameters that the object lacks; with withUser the signed-in user's too. */
    public static JSONObject addCommonParams(String url, boolean withUser, JSONObject obj) throws JSONException {
        Map<String, Object> params = new HashMap<>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, obj.get(key));
        }
        ApiParams.withCommonParams(url, params);
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (!obj.has(e.getKey()) && (withUser || !isUserKey(e.getKey()))) {
                obj.put(e.getKey(), e.getValue());
            }
        }
        return obj;
    }

    /** The standard parameters (app, platform, version, channel, device, time) without the user. */
    public static JSONObject addStdParams(JSONObject obj) throws JSONException {
        return addCommonParams(null, false, obj);
    }

    private static boolean isUserKey(String key) {
        return "kugouId".equals(key) || "token".equals(key);
    }
}
