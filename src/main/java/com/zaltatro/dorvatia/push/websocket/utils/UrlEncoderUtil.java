package com.zaltatro.dorvatia.push.websocket.utils;

import java.net.URLEncoder;

/**
 * UTF-8 url encoding of query values; null gives "".
 */
public class UrlEncoderUtil {
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
