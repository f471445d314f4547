/*
 * Checks whether the app may show notifications, and gives the lower-case hex md5 of a text.
 */
package com.zaltatro.dorvatia.allinone.base.push.service.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import java.security.MessageDigest;

public class InternalUtils {
    public static boolean isNotificationEnabled(Context context) {
        // A null context counts as notifications off.
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Lower-case hex md5 of the UTF-8 text. */
    public static String getMd5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including a null text, yields an empty string, never null.
            return "";
        }
    }
}
