package com.dorvatia.love.common.guard;

import android.os.SystemClock;

/**
 * Drops repeated clicks: a click is accepted only when the given interval has passed since the
 * last accepted click (one clock for the whole app, as a user taps one thing at a time).
 */
public final class ClickThrottle {

    private static long lastClickTime = 0;

    private ClickThrottle() {
    }

    private static synchronized boolean accept(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < intervalMs) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static boolean acceptClick1s() {
        return accept(1000);
    }

    public static boolean acceptClick500ms() {
        return accept(500);
    }

    public static boolean acceptClick300ms() {
        return accept(300);
    }

    /** The default interval for buttons that are easily tapped twice. */
    public static boolean isClickAllowed() {
        return accept(1000);
    }
}
