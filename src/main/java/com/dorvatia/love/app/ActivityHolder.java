/*
 * Process-wide holder for the most recently set Activity, kept through a weak reference so the
 * holder never keeps it alive; getActivity returns null if nothing was set or the Activity was
 * collected.
 */
package com.dorvatia.love.app;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityHolder {
    private static ActivityHolder instance = new ActivityHolder();
    private WeakReference<Activity> activityRef;

    private ActivityHolder() {

    }

    public static ActivityHolder getInstance() {
        return instance;
    }

    public Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }
}
