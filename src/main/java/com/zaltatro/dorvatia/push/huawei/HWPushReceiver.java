/*
 * Receives callbacks from the Huawei HMS push library. A new token is logged with its belongId
 * extra and handed to PushProxy, and pass-through messages are decoded as UTF-8 and logged.
 * Notification open or button-click events cancel the shown notification before its attached
 * pushMsg is logged. Push state changes go straight to the superclass.
 */
package com.zaltatro.dorvatia.push.huawei;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.zaltatro.dorvatia.allinone.base.push.service.InternalLogUtil;
import com.zaltatro.dorvatia.allinone.base.push.service.PushProxy;

public class HWPushReceiver extends PushReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        System.out.println("hms hwmessage PushReceiver get token: end" + token);
        String content = "获取token和belongId成功，token = " + token + ",belongId = " + belongId;
        InternalLogUtil.d(HWPushWrapper.TAG, content);
        // 将华为Push返回的token交给推送代理
        PushProxy.onReceiveToken(token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // 透传消息msg为byte数组
            String content = new String(msg, "UTF-8");
            InternalLogUtil.d(HWPushWrapper.TAG, "收到一条Push消息： " + content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        System.out.println("hms hwmessage oonEvent" + event);
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // A missing pushNotifyId reads as 0, and 0 is taken to mean there is no notification
            // to cancel.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String content = "收到通知附加消息： " + extras.getString("pushMsg");
            InternalLogUtil.d(HWPushWrapper.TAG, content);
        }
        // The superclass runs after the local handling for every event, including events that
        // match neither case above.
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        super.onPushState(context, pushState);
    }
}
