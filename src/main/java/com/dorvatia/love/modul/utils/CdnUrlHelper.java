package com.dorvatia.love.modul.utils;

import android.text.TextUtils;

public class CdnUrlHelper {

    private static String S3_CDN_HOST = "http://s3.cdn.example";
    private static String P3_CDN_HOST = "http://p3.cdn.example";
    private static volatile String BSS_CDN_HOST = "http://bss.cdn.example";

    private static String BSS_PATH_MARKER = "/bss/mfx";
    private static String V2_PATH_MARKER = "/v2/";

    /**
     * Full http, https and file URLs pass through unchanged. Other paths get a CDN host in front,
     * and null or empty input gives "".
     */
    public static String resolveUrl(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        String result = input;
        String cdnHost = S3_CDN_HOST;
        if (!result.startsWith("https://") && !result.startsWith("http://") && !result.startsWith("file://")) {
            // The BSS marker is checked first and wins over /v2/. The checks run before a leading
            // slash is added, so "v2/x.png" does not match /v2/ and goes to the S3 host.
            if (input.contains(BSS_PATH_MARKER)) {
                cdnHost = BSS_CDN_HOST;
            } else if (input.contains(V2_PATH_MARKER)) {
                cdnHost = P3_CDN_HOST;
            }
            cdnHost = cdnHost.endsWith("/") ? cdnHost.substring(1) : cdnHost;
            result = result.startsWith("/") ? result : "/" + result;
            result = cdnHost + result;
        }
        return result;
    }
}
