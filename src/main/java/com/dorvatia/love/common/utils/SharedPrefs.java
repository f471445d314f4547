/*
 * Two private preference files back the store: the general one and the live room's. Every public
 * method picks one file and delegates to write, which picks the editor call by the value's runtime
 * type, or to read, which picks the getter by the default's type. A null context falls back to the
 * application.
 */
package com.dorvatia.love.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.AppHelper;

import java.util.Set;

/**
 * The app's key-value store. A value is read back in the type of its default (String, Integer,
 * Boolean, Float, Long); a stored value of another type reads as the default.
 */
public final class SharedPrefs {

    private static final String FILE_NAME = "cp_share_data";
    private static final String LIVE_FILE_NAME = "cp_live_share_data";

    private SharedPrefs() {
    }

    private static SharedPreferences prefs(Context context, String name) {
        Context ctx = context != null ? context : AppHelper.getApplication();
        return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void write(SharedPreferences sp, String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        // A null value removes the key, so a later read returns the default.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Double) {
            // A Double is stored as a float. Writing 1.5d and reading it back with a Double
            // default returns the Float 1.5f through the raw-map branch.
            editor.putFloat(key, ((Double) value).floatValue());
        } else if (value instanceof Set) {
            @SuppressWarnings("unchecked") Set<String> set = (Set<String>) value;
            editor.putStringSet(key, set);
        } else {
            // Any other type is stored as its toString() text.
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    private static Object read(SharedPreferences sp, String key, Object defaultValue) {
        // A missing key returns the default before any typed getter runs.
        if (!sp.contains(key)) {
            return defaultValue;
        }
        try {
            // A typed getter throws ClassCastException when the stored type differs; the catch
            // below turns that into the default. For example, a stored "5" read with default 0
            // gives 0.
            if (defaultValue instanceof Integer) {
                return sp.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Float) {
                return sp.getFloat(key, (Float) defaultValue);
            } else if (defaultValue instanceof Long) {
                return sp.getLong(key, (Long) defaultValue);
            }
            // Null, String and any other default fall through to the raw stored value.
            Object value = sp.getAll().get(key);
            if (defaultValue == null || defaultValue instanceof String) {
                // A String or null default accepts only a stored String. For example, a stored int
                // 5 read with "" gives "".
                return value instanceof String ? value : defaultValue;
            }
            // Any other default, such as a Set, returns the stored value whatever its type.
            return value;
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public static void writeSharedData(Context context, String key, Object value) {
        write(prefs(context, FILE_NAME), key, value);
    }

    public static Object readSharedData(Context context, String key, Object defaultValue) {
        return read(prefs(context, FILE_NAME), key, defaultValue);
    }

    /** Writes with the application's context. */
    public static void writeSharedDataDefault(String key, Object value) {
        writeSharedData(null, key, value);
    }

    /** Reads with the application's context. */
    public static Object getSharedData(String key, Object defaultValue) {
        return readSharedData(null, key, defaultValue);
    }

    public static void put(Context context, String key, Object value) {
        writeSharedData(context, key, value);
    }

    public static void put(String key, Object value) {
        writeSharedData(null, key, value);
    }

    public static Object get(Context context, String key, Object defaultValue) {
        return readSharedData(context, key, defaultValue);
    }

    /** The live room's own store. */
    public static void writeLiveShareData(String key, Object value) {
        write(prefs(null, LIVE_FILE_NAME), key, value);
    }

    public static Object getLiveShareData(String key, Object defaultValue) {
        return read(prefs(null, LIVE_FILE_NAME), key, defaultValue);
    }
}
