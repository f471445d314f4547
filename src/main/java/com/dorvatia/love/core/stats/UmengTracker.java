package com.dorvatia.love.core.stats;

import android.content.Context;

import com.zaltatro.dorvatia.core.common.logger.FxLogger;

/**
 * Crash and error statistics: errors the app catches itself are logged and counted as events.
 */
public final class UmengTracker {

    private static boolean initialized;

    private UmengTracker() {
    }

    public static void init(Context context) {
        initialized = context != null;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void reportError(Context context, String error) {
        FxLogger.error("UmengTracker", error);
        EventReporter.report("app_error", error);
    }
}
