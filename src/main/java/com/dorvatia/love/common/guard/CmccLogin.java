package com.dorvatia.love.common.guard;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorvatia.love.modul.user.login2.LoginListener;

/**
 * One-tap login with the phone's own number. The number is read from the SIM (with the phone
 * state permission); the operator's login token that would sign in with it is not available on
 * this build, so a one-tap login is refused and the user logs in with an SMS code instead.
 */
public final class CmccLogin {

    /** The operator refused: no login token for this number. */
    public static final int ERROR_NO_TOKEN = 103000;

    public interface LoginCallback {
        /** The number ("" when unknown) and, when unknown, why. */
        void onResult(String mobile, String message);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private CmccLogin() {
    }

    public static void getMobileNumber(Context context, final LoginCallback callback) {
        String number = "";
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String line = tm == null ? null : tm.getLine1Number();
                number = line == null ? "" : line.replaceAll("[^0-9]", "");
                if (number.length() > 11) {
                    number = number.substring(number.length() - 11);
                }
            } catch (SecurityException e) {
                number = "";
            }
        }
        final String mobile = number;
        final String message = TextUtils.isEmpty(number) ? "无法获取本机号码，请使用验证码登录" : "";
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mobile, message);
            }
        });
    }

    public static void loginWithCachedToken(Context context, String mobile, long accountId, final LoginListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ERROR_NO_TOKEN, "本机号码一键登录不可用，请使用验证码登录", null);
            }
        });
    }
}
