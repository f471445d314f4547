package com.zaltatro.common.network.networkutils;

import org.apache.http.Header;

/**
 * Header lookups.
 */
public class HeaderUtils {

    /** The value of the first header of that name (any case), or null. */
    public static String getHeaderValue(String name, Header[] headers) {
        if (headers == null || name == null) {
            return null;
        }
        for (Header h : headers) {
            if (h != null && name.equalsIgnoreCase(h.getName())) {
                return h.getValue();
            }
        }
        return null;
    }

    /** The header that lets an answer be cached (ETag or Last-Modified), or null. */
    public static Header getCacheHeader(Header[] headers) {
        if (headers == null) {
            return null;
        }
        for (Header h : headers) {
            if (h != null && ("ETag".equalsIgnoreCase(h.getName()) || "Last-Modified".equalsIgnoreCase(h.getName()))) {
                return h;
            }
        }
        return null;
    }
}
