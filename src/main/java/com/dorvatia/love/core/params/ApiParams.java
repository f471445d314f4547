package com.dorvatia.love.core.params;

import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.utils.Md5Utils;
import com.zaltatro.common.AppHelper;
import com.zaltatro.common.utils.DeviceIdHelper;

import java.util.Map;

/**
 * The parameters every request of the app carries: the app and its version, the platform and
 * channel, the device, the time, and, while a user is signed in, who is asking (kugouId) and
 * their session token.
 */
public final class ApiParams {

    public static final int APP_ID = 3130;
    static final String SIGN_KEY = "cupid-android";

    private ApiParams() {
    }

    /** The Android platform's number in the app's protocol ("std_plat"). */
    public static int getPlatform() {
        return AppHelper.getAppKind();
    }

    /** Seconds since the epoch, as text. */
    public static String getTimes() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String getChannel() {
        return String.valueOf(AppHelper.getChannelId());
    }

    public static String getDeviceId() {
        return AppHelper.getDeviceId();
    }

    public static String getUUID() {
        return DeviceIdHelper.getDeviceUuid(AppHelper.getApplication());
    }

    public static String getAndroidId() {
        return AppHelper.getAndroidId();
    }

    public static int getVersion() {
        return AppHelper.getVersionCode();
    }

    /** The parameters of GET requests: the common ones, added where the caller set none. */
    public static Map<String, Object> withCommonParams(String url, Map<String, Object> params) {
        putIfAbsent(params, "appid", APP_ID);
        putIfAbsent(params, "std_plat", getPlatform());
        putIfAbsent(params, "version", getVersion());
        putIfAbsent(params, "channel", getChannel());
        putIfAbsent(params, "device", getDeviceId());
        putIfAbsent(params, "times", getTimes());
        if (UserSession.isLoggedIn()) {
            putIfAbsent(params, "kugouId", UserSession.getAccountId());
            putIfAbsent(params, "token", UserSession.getUserSig());
        }
        return params;
    }

    /** The parameters of POST requests and uploads: the same common ones. */
    public static Map<String, Object> withRequestParams(String url, Map<String, Object> params) {
        return withCommonParams(url, params);
    }

    private static void putIfAbsent(Map<String, Object> params, String key, Object value) {
        if (value != null && !params.containsKey(key)) {
            params.put(key, value);
        }
    }

    /**
     * The signature of a request body: the MD5 of the body followed by the app's key (upper case
     * when asked).
     */
    public static String sign(boolean upperCase, String body) {
        String md5 = Md5Utils.md5((body == null ? "" : body) + SIGN_KEY);
        return upperCase ? md5.toUpperCase() : md5;
    }
}
