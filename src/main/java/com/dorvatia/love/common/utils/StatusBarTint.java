package com.dorvatia.love.common.utils;

import android.app.Activity;
import android.graphics.Color;

/**
 * The status bar tint of {@link com.dorvatia.love.core.StatusBarTint} with the app's default
 * colour.
 */
public class StatusBarTint extends com.dorvatia.love.core.StatusBarTint {

    public StatusBarTint(Activity activity) {
        super(activity);
    }

    /** A transparent bar over the page's own top. */
    public static void applyDefaultStatusBarTint(Activity activity) {
        with(activity).setColor(Color.TRANSPARENT).apply();
    }
}
