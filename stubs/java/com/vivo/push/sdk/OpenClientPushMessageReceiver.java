package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

/**
 * Stand-in for the Vivo push SDK: the receiver it delivers to; an intent with "regId" is a
 * registration, one with "notification" (an UPSNotificationMessage) a clicked notification.
 */
public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String regId = intent.getStringExtra("regId");
        if (regId != null) {
            onReceiveRegId(context, regId);
            return;
        }
        Object n = intent.getSerializableExtra("notification");
        if (n instanceof UPSNotificationMessage) {
            onNotificationMessageClicked(context, (UPSNotificationMessage) n);
        }
    }

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage msg);

    public abstract void onReceiveRegId(Context context, String regId);
}
