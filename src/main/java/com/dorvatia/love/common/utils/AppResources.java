/*
 * Static access to resources, colours, drawables, display metrics and the content resolver through
 * AppHelper.getApplication(). Every call therefore needs that application to be available when it
 * runs.
 */
package com.dorvatia.love.common.utils;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import com.zaltatro.common.AppHelper;

/**
 * The application's resources, for code that has no context at hand.
 */
public final class AppResources {

    private AppResources() {
    }

    public static Resources getResources() {
        return AppHelper.getApplication().getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static String getFormattedString(int resId, Object... args) {
        // Formats the resource string with the arguments, as String.format does. For example,
        // "%1$d items" with 3 gives "3 items".
        return getResources().getString(resId, args);
    }

    public static int getColor(int resId) {
        // ContextCompat resolves the colour against the application context rather than an
        // activity's theme.
        return ContextCompat.getColor(AppHelper.getApplication(), resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(AppHelper.getApplication(), resId);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    public static ContentResolver getContentResolver() {
        return AppHelper.getApplication().getContentResolver();
    }
}
