/*
 * Wraps the camera-and-microphone request of NecessaryPermissionHelper, turning its allowed or
 * dismissed outcome into PermissionCallback's onGranted or onDenied.
 */
package com.dorvatia.love.modul.utils;

import android.content.Context;

import com.dorvatia.love.modul.splash.ui.SplashCallbacks;

import java.util.List;

public class PermissionHelper {
    public static abstract class PermissionCallback{
        public abstract void onGranted();
        public abstract void onDenied();
    }

    public static void requestPermissions(Context context, List<String> list){
    }

    /**
     * Asks for the camera and the microphone (going on the mic); the callback hears whether both
     * were granted.
     */
    public static void requestPermissions(Context context, final PermissionCallback callback) {
        // The second argument is passed as null. callback must not be null, because both outcomes
        // call it without a check.
        NecessaryPermissionHelper.requestCameraAndMicPermission(context, null, new SplashCallbacks.Listener() {
            @Override
            public void onAllowed() {
                callback.onGranted();
            }

            @Override
            public void onDismissed() {
                callback.onDenied();
            }
        });
    }
}
