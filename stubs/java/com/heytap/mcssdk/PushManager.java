package com.heytap.mcssdk;

import android.content.Context;
import android.os.Build;

import com.heytap.mcssdk.callback.PushCallback;

import java.util.UUID;

/**
 * Stand-in for the Oppo (heytap mcssdk) push SDK, not served by Maven Central. Registering with
 * an app key and secret gives a registration id through the callback (code 0); missing keys give
 * code -1. Push is supported only on Oppo-family phones.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private String registerId;
    private PushCallback callback;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportPush(Context context) {
        String m = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        return m.contains("oppo") || m.contains("oneplus") || m.contains("realme");
    }

    public synchronized void register(Context context, String appKey, String appSecret, PushCallback callback) {
        this.callback = callback;
        if (appKey == null || appKey.isEmpty() || appSecret == null || appSecret.isEmpty()) {
            if (callback != null) {
                callback.onRegister(-1, null);
            }
            return;
        }
        if (registerId == null) {
            registerId = "op-" + UUID.randomUUID().toString().replace("-", "");
        }
        if (callback != null) {
            callback.onRegister(0, registerId);
        }
    }

    public synchronized void unRegister() {
        registerId = null;
        if (callback != null) {
            callback.onUnRegister(0);
        }
    }

    public synchronized String getRegisterID() {
        return registerId;
    }
}
