package com.vivo.push;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the Vivo push SDK (not served by Maven Central). Turning push on gives the install
 * a registration id and tells the app's receiver (broadcast {@link #ACTION_RECEIVE} with
 * "regId"); this device is not a Vivo phone, so isSupport is false unless the maker says vivo.
 */
public class PushClient {
    public static final String ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE";
    private static PushClient instance;

    private final Context context;
    private boolean initialized;
    private String regId;

    private PushClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context);
        }
        return instance;
    }

    public void initialize() {
        initialized = true;
    }

    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }

    public String getRegId() {
        return regId;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (!initialized) {
            if (listener != null) {
                listener.onStateChanged(101);
            }
            return;
        }
        if (regId == null) {
            regId = "vv-" + UUID.randomUUID().toString().replace("-", "");
        }
        if (listener != null) {
            listener.onStateChanged(0);
        }
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("regId", regId);
        context.sendBroadcast(intent);
    }

    public void turnOffPush(IPushActionListener listener) {
        regId = null;
        if (listener != null) {
            listener.onStateChanged(0);
        }
    }
}
