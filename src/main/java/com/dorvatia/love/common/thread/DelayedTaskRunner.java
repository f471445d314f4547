package com.dorvatia.love.common.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread, at once or after a delay.
 */
public class DelayedTaskRunner {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable task) {
        MAIN.post(task);
    }

    public static void postDelayed(Runnable task, long delayMs) {
        MAIN.postDelayed(task, delayMs);
    }

    public static void remove(Runnable task) {
        MAIN.removeCallbacks(task);
    }
}
