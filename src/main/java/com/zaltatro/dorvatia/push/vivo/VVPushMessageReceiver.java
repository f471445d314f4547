/*
 * Receives vivo push SDK callbacks: a tapped notification's params go to MessageDispatcher, and a
 * new registration ID goes to PushProxy.onReceiveToken.
 */
package com.zaltatro.dorvatia.push.vivo;

import android.content.Context;

import com.zaltatro.dorvatia.allinone.base.push.service.InternalLogUtil;
import com.zaltatro.dorvatia.allinone.base.push.service.MessageDispatcher;
import com.zaltatro.dorvatia.allinone.base.push.service.PushProxy;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VVPushMessageReceiver extends OpenClientPushMessageReceiver {

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        // Stays empty when the message or its params are null, so the log line always has text.
        String customContentString = "";
        if(msg!=null && msg.getParams()!=null){
            customContentString = String.valueOf(msg.getParams());
        }

        InternalLogUtil.d(VVPushWrapper.TAG, "click content:" + customContentString);
        // The dispatcher gets the raw params object; the string built above is used only for
        // logging.
        MessageDispatcher.onVVNotificationMessageClicked(context,msg.getParams());
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        InternalLogUtil.d(VVPushWrapper.TAG, "onReceiveRegId:" + regId);
        PushProxy.onReceiveToken(regId);
    }
}
