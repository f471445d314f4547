/*
 * Builds an FAPushMessage from each channel's message. Each channel has its own converter. Vendor
 * intents and maps go through fromMap, so they share the same field keys. Every path puts the
 * final message id into extra under "msgid", and this overwrites any "msgid" the incoming extra
 * already had.
 */
package com.zaltatro.dorvatia.push.helper;

import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.zaltatro.dorvatia.allinone.base.push.service.FAPushMessage;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Turns each channel's message into an FAPushMessage. The message id always lands in the extra
 * under "msgid", which the duplicate check reads.
 */
public class PushUtils {
    /**
     * Message types: vendor channels are 1 and the socket is 2.
     */
    public static final int TYPE_VENDOR = 1;
    public static final int TYPE_SOCKET = 2;

    public static FAPushMessage translateFromKGMiPushMsg(MiPushMessage message) {
        FAPushMessage m = new FAPushMessage();
        m.setMessageType(TYPE_VENDOR);
        m.setMessageId(message.getMessageId());
        m.setTitle(message.getTitle());
        m.setDescription(message.getDescription());
        m.setContent(message.getContent());
        m.setPassThrough(message.getPassThrough());
        // The incoming extra is copied so that adding "msgid" does not change the SDK message's
        // own map.
        Map<String, String> extra = new HashMap<>();
        if (message.getExtra() != null) {
            extra.putAll(message.getExtra());
        }
        extra.put("msgid", message.getMessageId());
        m.setExtra(extra);
        return m;
    }

    /**
     * A socket message: {"msgid":..,"title":..,"description":..,"passThrough":0|1,
     * "extra":{..}, ...}; the whole text is the content.
     */
    public static FAPushMessage translateFromWebsocket(String content) {
        // The raw text is kept as the content even when it fails to parse.
        FAPushMessage m = new FAPushMessage();
        m.setMessageType(TYPE_SOCKET);
        m.setContent(content);
        Map<String, String> extra = new HashMap<>();
        try {
            JSONObject json = new JSONObject(content);
            m.setMessageId(json.optString("msgid", ""));
            m.setTitle(json.optString("title", ""));
            m.setDescription(json.optString("description", ""));
            // A missing passThrough defaults to 1, unlike vendor intents, which are always 0.
            m.setPassThrough(json.optInt("passThrough", 1));
            JSONObject ext = json.optJSONObject("extra");
            if (ext != null) {
                Iterator<String> keys = ext.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    // optString turns nested values into their text, so an object value arrives as
                    // its JSON string.
                    extra.put(k, ext.optString(k));
                }
            }
        } catch (Exception e) {
            // On bad JSON only the id is reset to "", and title, description and pass-through stay
            // unset.
            m.setMessageId("");
        }
        extra.put("msgid", m.getMessageId());
        m.setExtra(extra);
        return m;
    }

    public static FAPushMessage translateFromHWIntent(Intent data) {
        // The Huawei and Oppo paths are identical: every non-null bundle value is stringified into
        // the map.
        return fromBundle(data == null ? null : data.getExtras());
    }

    public static FAPushMessage translateFromOPIntent(Intent data) {
        return fromBundle(data == null ? null : data.getExtras());
    }

    public static FAPushMessage translateFromVVIntent(Map<String, String> params) {
        // Copied because fromMap writes "msgid" into the map it is given, which would otherwise
        // change the caller's map.
        Map<String, String> extra = new HashMap<>();
        if (params != null) {
            extra.putAll(params);
        }
        return fromMap(extra);
    }

    private static FAPushMessage fromBundle(Bundle bundle) {
        Map<String, String> extra = new HashMap<>();
        if (bundle != null) {
            for (String k : bundle.keySet()) {
                Object v = bundle.get(k);
                if (v != null) {
                    // For example, an int extra of 5 becomes "5". Keys with null values are
                    // dropped.
                    extra.put(k, String.valueOf(v));
                }
            }
        }
        return fromMap(extra);
    }

    /**
     * Reads msgid, title, description and content from the flat map. A missing msgid becomes "",
     * so the extra's "msgid" is never null on this path.
     */
    private static FAPushMessage fromMap(Map<String, String> extra) {
        FAPushMessage m = new FAPushMessage();
        m.setMessageType(TYPE_VENDOR);
        String id = extra.get("msgid");
        m.setMessageId(id == null ? "" : id);
        m.setTitle(extra.get("title"));
        m.setDescription(extra.get("description"));
        m.setContent(extra.get("content"));
        // Vendor intent messages are always treated as not pass-through.
        m.setPassThrough(0);
        extra.put("msgid", m.getMessageId());
        m.setExtra(extra);
        return m;
    }
}
