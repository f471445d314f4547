/*
 * Sends debug lines to logcat, under the fixed Network tag or a caller's tag, and only while
 * NetworkDebug.enabled is set.
 */
package com.zaltatro.common.network.networkutils;

import android.util.Log;

import com.zaltatro.common.network.NetworkDebug;

/**
 * Debug output of the network layer, shown while NetworkDebug.enabled is set.
 */
public class Logger {
    private static final String TAG = "Network";

    public interface LogLevel {
        void debug(String log);

        void debug(String tag, String log);

        void info(String tag, String log);

        void error(String subTag, String tag, Throwable th);

        void error(Throwable th);

        boolean isEnabled();
    }

    /**
     * The volatile flag is read on every call, so switching it takes effect at once on any thread.
     */
    public static boolean isDebug() {
        return NetworkDebug.enabled;
    }

    public static void log(String msg) {
        if (isDebug()) {
            Log.d(TAG, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, msg);
        }
    }
}
