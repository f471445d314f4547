/*
 * Reads and writes the push's settings in one private file, choosing the typed setter or getter
 * from the value's runtime type. The log's settings class extends this one, so both read the same
 * file.
 */
package com.zaltatro.dorvatia.allinone.base.push.service.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push's own settings file.
 */
public class SharedPreferencesUtil {
    /**
     * The file's name. Changing it loses every stored value, for both push and log.
     */
    private static final String FILE = "fa_push_prefs";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Writes in the background through apply.
     */
    public static void put(Context context, String key, Object value) {
        put(context, key, value, false);
    }

    /** commitNow writes before returning (commit) instead of in the background (apply). */
    public static void put(Context context, String key, Object value, boolean commitNow) {
        SharedPreferences.Editor e = sp(context).edit();
        if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            e.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            e.putFloat(key, (Float) value);
        } else {
            // Types without a setter of their own are stored as their text, e.g. a Double 1.5
            // becomes "1.5". A null value goes in as a null string, which SharedPreferences treats
            // as removing the key.
            e.putString(key, value == null ? null : String.valueOf(value));
        }
        if (commitNow) {
            e.commit();
        } else {
            e.apply();
        }
    }

    /** The stored value, of the default's type; the default when absent. */
    public static Object get(Context context, String key, Object defaultValue) {
        // The default's type picks the getter. A stored value of another type makes
        // SharedPreferences throw ClassCastException, e.g. reading with 0L a key that put stored
        // as an Integer.
        SharedPreferences sp = sp(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A default of any other type is read as text, and a null default returns null when the
        // key is absent.
        return sp.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }

    public static void remove(Context context, String key) {
        // Removes the key in the background through apply.
        sp(context).edit().remove(key).apply();
    }
}
