package com.zaltatro.common.network.networkutils;

/**
 * Request parameter values as the servers read them (UTF-8 url encoded).
 */
public class NetworkParamUtils {
    public static String encode(String value) {
        return UrlEncodeUtils.encode(value);
    }
}
