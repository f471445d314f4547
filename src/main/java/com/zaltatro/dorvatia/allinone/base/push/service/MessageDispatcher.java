/*
 * Turns callbacks from each vendor SDK and from the websocket channel into FAPushMessage via
 * PushUtils and passes them to the host FAPushRuntime. Each vendor path records its message in
 * FxMsgDao before the callback, and each one either passes isNotify false or reports a click. The
 * websocket path reads the message's tag and sdk_exceeded extra, then passes isNotify true when
 * FxMsgDao already holds the message, or when the active vendor's sdk_exceeded bit is clear and
 * the runtime accepts the tag.
 */
package com.zaltatro.dorvatia.allinone.base.push.service;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushAgent;
import com.zaltatro.dorvatia.push.helper.PushUtils;
import com.zaltatro.dorvatia.push.huawei.HWPushWrapper;
import com.zaltatro.dorvatia.push.mi.MIPushWrapper;
import com.zaltatro.dorvatia.push.oppo.OPPushWrapper;
import com.zaltatro.dorvatia.push.vivo.VVPushWrapper;
import com.zaltatro.dorvatia.push.websocket.diff.FxMsgDao;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDispatcher {
    private static final String TAG = "MessageDispatcher";

    /**
     * mi onReceivePassthroughMessage
     */
    public static void onMIReceivePassThroughMessage(Context context, MiPushMessage message) {
        InternalLogUtil.d(TAG, "[onReceivePassThroughMessage]: " + message.toString());
        FAPushMessage transmitMessage = PushUtils.translateFromKGMiPushMsg(message);
        // Recorded before the host sees it so that a websocket copy of the same message is found
        // by FxMsgDao.hasMessage.
        FxMsgDao.insert(transmitMessage);//防重复机制，这里直接mark掉
        //透传消息
        FAPushAgent.get().runtime().onReceiveMessage(context, transmitMessage, false);
    }

    /**
     * mi onNotificationMessageArrived
     */
    public static void onMINotificationMessageArrived(Context context, MiPushMessage message) {
        InternalLogUtil.d(TAG, "[onNotificationMessageArrived]: " + message.toString());
        FAPushMessage transmitMessage = PushUtils.translateFromKGMiPushMsg(message);
        FxMsgDao.insert(transmitMessage);//防重复机制，这里直接mark掉
        //接通知消息
        FAPushAgent.get().runtime().onReceiveMessage(context, transmitMessage, false);
    }

    /**
     * mi onNotificationMessageClicked
     */
    public static void onMINotificationMessageClicked(Context context, MiPushMessage message) {
        InternalLogUtil.d(TAG, "[onNotificationMessageClicked]: " + message.toString());
        FAPushMessage retMsg = PushUtils.translateFromKGMiPushMsg(message);
        FxMsgDao.insert(retMsg);//防重复机制，这里直接mark掉
        //通知消息点击
        FAPushAgent.get().runtime().onNotificationMessageClicked(context, retMsg);
    }

    /**
     * hw
     */
    public static void onHWNotificationMessageClicked(Context context, Intent data) {
        // The HW, OP and VV paths only report clicks, each translated by its own PushUtils method
        // before being recorded.
        FAPushMessage retMsg = PushUtils.translateFromHWIntent(data);
        InternalLogUtil.d(TAG, "[onHWNotificationMessageClicked]: " + retMsg.toString());
        FxMsgDao.insert(retMsg);//防重复机制，这里直接mark掉
        FAPushAgent.get().runtime().onNotificationMessageClicked(context, retMsg);
    }

    /**
     * oppo
     */
    public static void onOPNotificationMessageClicked(Context context, Intent data) {
        FAPushMessage retMsg = PushUtils.translateFromOPIntent(data);
        InternalLogUtil.d(TAG, "[onOPNotificationMessageClicked]: " + retMsg.toString());
        FxMsgDao.insert(retMsg);//防重复机制，这里直接mark掉
        FAPushAgent.get().runtime().onNotificationMessageClicked(context, retMsg);
    }

    /**
     * vivo
     */
    public static void onVVNotificationMessageClicked(Context context, Map<String, String> extra) {
        FAPushMessage retMsg = PushUtils.translateFromVVIntent(extra);
        InternalLogUtil.d(TAG, "[onVVNotificationMessageClicked]: " + retMsg.toString());
        FxMsgDao.insert(retMsg);//防重复机制，这里直接mark掉
        FAPushAgent.get().runtime().onNotificationMessageClicked(context, retMsg);
    }


    /**
     * websocket onWebsocketNotificationMessageArrived
     */
    public static void onWebSocketNotificationMessageArrived(Context context, String content) {
        FAPushMessage transmitMessage = PushUtils.translateFromWebsocket(content);
        InternalLogUtil.d(TAG, "[onWebsocketNotificationMessageArrived]: " + transmitMessage.toString());
        // Stays empty if the content is not a JSON object or has no tag field; the JSONException
        // is printed and ignored.
        String passTag = "";//判断是否是指定的tag
        try {
            passTag = new JSONObject(transmitMessage.getContent()).optString("tag", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //websocket的防重复推送机制
        boolean isSendNotification = false;

        Map<String, String> target = transmitMessage.getExtra();
        // -1 stands for no usable value: missing extras, a missing key or a non-numeric string all
        // throw inside the try and leave it at -1.
        int sdkExceeded = -1;
        try {
            sdkExceeded = Integer.valueOf(target.get("sdk_exceeded"));
        } catch (Exception ignored) {
        }
        // Each vendor owns one bit of sdk_exceeded: OPPushWrapper 0x1, VVPushWrapper 0x2,
        // HWPushWrapper 0x4, MIPushWrapper 0x8; a set bit blocks notification for that vendor, -1
        // allows it, and any other factory push, or none, leaves it false. Example: sdk_exceeded 5
        // sets 0x1 and 0x4, so OPPushWrapper and HWPushWrapper get false while VVPushWrapper gets
        // true because 5 & 0x2 is 0.
        IFactoryPush factoryPush = PushProxy.getFactoryPushImpl();
        if (factoryPush instanceof OPPushWrapper) {
            isSendNotification = sdkExceeded < 0 || (sdkExceeded & 0x1) <= 0;
        } else if (factoryPush instanceof VVPushWrapper) {
            isSendNotification = sdkExceeded < 0 || (sdkExceeded & 0x2) <= 0;
        } else if (factoryPush instanceof HWPushWrapper) {
            isSendNotification = sdkExceeded < 0 || (sdkExceeded & 0x4) <= 0;
        } else if (factoryPush instanceof MIPushWrapper) {
            isSendNotification = sdkExceeded < 0 || (sdkExceeded & 0x8) <= 0;
        }

        // hasMessage is tested first; isPassTag is only asked when the message was not already
        // recorded and its vendor bit allows notifying.
        if (FxMsgDao.hasMessage(transmitMessage) ||
                (isSendNotification && FAPushAgent.get().runtime().isPassTag(passTag))) {
            FAPushAgent.get().runtime()
                    .onReceiveMessage(context, transmitMessage, true);
        } else {
            FAPushAgent.get().runtime()
                    .onReceiveMessage(context, transmitMessage, false);
        }
    }
}
