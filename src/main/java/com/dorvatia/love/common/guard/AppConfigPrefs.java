/*
 * Thin static wrappers that write and read string settings by key through SharedPrefs, casting the
 * value read back to String.
 */
package com.dorvatia.love.common.guard;

import com.dorvatia.love.common.utils.SharedPrefs;

/**
 * Text settings of the app kept across starts.
 */
public final class AppConfigPrefs {

    private AppConfigPrefs() {
    }

    public static void putConfigString(String key, String value) {
        SharedPrefs.writeSharedDataDefault(key, value);
    }

    public static String getConfigString(String key, String defaultValue) {
        return (String) SharedPrefs.getSharedData(key, defaultValue);
    }
}
