package com.dorvatia.love.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.common.AppHelper;

/**
 * The network helpers of {@link com.dorvatia.love.modul.utils.NetworkUtils}, with the forms that
 * take no context, and the key of the signed-in user for per-user network records.
 */
public final class NetworkUtils extends com.dorvatia.love.modul.utils.NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(AppHelper.getApplication());
    }

    /** True when there is no usable network. */
    public static boolean isNetworkError() {
        return !isNetworkAvailable();
    }

    /** "wifi", "2G", "3G", "4G", "nonetwork" or "unknown". */
    public static String getNetworkType(Context context) {
        return getNetworkType2(context);
    }

    /** The mobile operator's code (MCC+MNC), or "" when there is none. */
    public static String getNetworkOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String op = tm == null ? null : tm.getNetworkOperator();
            return op == null ? "" : op;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * The signed-in user's id as text, "" when nobody is signed in; with withNetworkType the
     * network type is appended ("12345_wifi"), as records kept per user differ by network.
     */
    public static String getUserKey(boolean withNetworkType) {
        long accountId = UserSession.getAccountId();
        if (accountId <= 0) {
            return "";
        }
        String key = String.valueOf(accountId);
        return withNetworkType ? key + "_" + getNetworkType(AppHelper.getApplication()) : key;
    }
}
