package com.dorvatia.love.common.utils;

import android.os.Build;

/**
 * Checks of the running Android release.
 */
public final class VersionUtil {

    private VersionUtil() {
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isHoneycombOrLater() {
        return hasHoneycomb();
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
