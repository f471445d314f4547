/*
 * Converts dp to whole pixels by scaling with a display density and rounding, and reads the screen
 * size in pixels from a context.
 */
package com.zaltatro.common.utils;

import android.content.Context;
import android.content.res.Resources;

import com.zaltatro.common.AppHelper;

/**
 * dp to pixels with the app's display density, and the screen's size.
 */
public class DensityUtil {

    /**
     * Uses the application's resources when AppHelper has an application, otherwise the system
     * resources, so conversions still work before the app is set up.
     */
    private static float density() {
        Resources res = AppHelper.getApplication() != null ? AppHelper.getApplication().getResources() : Resources.getSystem();
        return res.getDisplayMetrics().density;
    }

    public static int dpToPx(double dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: at density 2.75,
        // 10 dp gives 27.5 + 0.5 = 28 px.
        return (int) (dp * density() + 0.5);
    }

    public static int dp(double dp) {
        return dpToPx(dp);
    }

    public static int dip(double dp) {
        return dpToPx(dp);
    }

    public static int dipToPx(double dp) {
        return dpToPx(dp);
    }

    public static int dp2px(double dp) {
        return dpToPx(dp);
    }

    public static int dip2px(double dp) {
        return dpToPx(dp);
    }

    /**
     * Same rounding, but with the given context's density instead of the application's.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
