/*
 * Tells whose system the device runs. Maker checks compare names with Build.MANUFACTURER and
 * Build.BRAND, and MIUI checks read a system property.
 */
package com.zaltatro.dorvatia.allinone.base.push.service.util;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Which maker's system the device runs, from Build and the system properties.
 */
public class BuildPropertiesUtil {

    /**
     * Reaches the hidden SystemProperties.get by reflection, with "" as its default. Any failure
     * also gives "", so callers see an absent property.
     */
    private static String prop(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Matches if either the manufacturer or the brand equals a name, ignoring case.
     */
    private static boolean maker(String... names) {
        for (String n : names) {
            if (n.equalsIgnoreCase(Build.MANUFACTURER) || n.equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMIUI() {
        return !TextUtils.isEmpty(prop("ro.miui.ui.version.name"));
    }

    /** MIUI version code ("V7" etc.) 7 or later. */
    public static boolean isGreaterThanMIUI7() {
        String v = prop("ro.miui.ui.version.name");
        try {
            // Keeps only the digits, so "V12" gives 12 and passes. An empty value has no number,
            // throws, and gives false.
            return Integer.parseInt(v.replaceAll("[^0-9]", "")) >= 7;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isHWDevice() {
        return maker("huawei", "honor");
    }

    public static boolean isOppoDevice() {
        return maker("oppo");
    }

    public static boolean isOnePlus() {
        return maker("oneplus");
    }

    public static boolean isRealme() {
        return maker("realme");
    }

    public static boolean isVivoDevice() {
        return maker("vivo");
    }
}
