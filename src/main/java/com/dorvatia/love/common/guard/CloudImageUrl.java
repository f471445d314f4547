package com.dorvatia.love.common.guard;

import android.text.TextUtils;

import com.dorvatia.love.modul.utils.CdnUrlHelper;

/**
 * Image URLs on the image CDN: a path gets the CDN host, and the "{size}" placeholder the asked
 * size (e.g. "85x85"); with no size the placeholder and the separator before it are dropped.
 */
public final class CloudImageUrl {

    private static final String SIZE = "{size}";

    private CloudImageUrl() {
    }

    public static String getLogoSizeUrl(String url, String size) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String result = CdnUrlHelper.resolveUrl(url);
        if (result.contains(SIZE)) {
            if (TextUtils.isEmpty(size)) {
                result = result.replace("_" + SIZE, "").replace(SIZE, "");
            } else {
                result = result.replace(SIZE, size);
            }
        }
        return result;
    }
}
