package com.dorvatia.love.common.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Dark status bar icons over a light page (light mode), or light icons over a dark one.
 */
public final class StatusBarDarkMode {

    private StatusBarDarkMode() {
    }

    /** With light true the status bar's icons and text turn dark. */
    public static void setStatusBarLightMode(Activity activity, boolean light) {
        if (activity == null || activity.getWindow() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** With dark true the status bar's icons and text turn dark. */
    public static void setDarkMode(Activity activity, boolean dark) {
        setStatusBarLightMode(activity, dark);
    }
}
