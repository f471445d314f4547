package com.zaltatro.common.network.networkutils;

import java.net.URLEncoder;

/**
 * UTF-8 form encoding of a value; null and failures give "".
 */
public class UrlEncodeUtils {
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
