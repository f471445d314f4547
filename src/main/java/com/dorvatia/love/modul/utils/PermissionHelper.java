package com.dorvatia.love.modul.utils;

import android.content.Context;

import java.util.List;

public class PermissionHelper {
    /**
     * Subclasses must implement both outcomes; neither has a default.
     */
    public static abstract class PermissionCallback{
        public abstract void onGranted();
        public abstract void onDenied();
    }

    public static void requestPermissions(Context context, List<String> list){
    }
}
