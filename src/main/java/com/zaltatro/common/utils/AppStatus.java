package com.zaltatro.common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

/**
 * What the app and the device can do now: whether a screen of the app is started, which one is in
 * front, whether
 * notification channels exist (API 26+), whether the live beauty filter can run.
 */
public class AppStatus {
    private static int started;
    private static String front;
    private static boolean tracking;

    /** Counts the app's started screens; AppHelper.init calls it once. */
    public static synchronized void track(Application app) {
        if (tracking || app == null) {
            return;
        }
        tracking = true;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                started++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                front = activity.getClass().getName();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity.getClass().getName().equals(front)) {
                    front = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                started = Math.max(0, started - 1);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static boolean isForeground() {
        return started > 0;
    }

    /** The class name of the resumed screen, or null when none is. */
    public static String frontScreen() {
        return front;
    }

    public static boolean supportsNotificationChannels() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** Window features such as the action-mode overlay exist (API 11+). */
    public static boolean isEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** The beauty filter needs OpenGL ES 2 (API 18+ for its EGL path). */
    public static boolean isBeautyFilterSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
