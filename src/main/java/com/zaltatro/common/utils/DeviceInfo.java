package com.zaltatro.common.utils;

import android.content.Context;
import android.provider.Settings;

import com.zaltatro.common.AppHelper;

/**
 * Device identifiers. The phone's IMEI is not readable by apps on current Android, so
 * getDeviceId gives the ANDROID_ID (null when there is none); the mid and uuid are the app's own
 * persistent install id.
 */
public class DeviceInfo {

    public static String getDeviceId() {
        Context ctx = AppHelper.getApplication();
        if (ctx == null) {
            return null;
        }
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getMid(Context context) {
        return DeviceIdHelper.getDeviceUuid(context);
    }

    public static String getUuid(Context context) {
        return DeviceIdHelper.getDeviceUuid(context);
    }
}
