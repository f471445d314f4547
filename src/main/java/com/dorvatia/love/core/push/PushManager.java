/*
 * Adapts the push runtime base class to this app. It supplies device, channel, version and user
 * identity from ApiParams and UserManager, runs I/O tasks on TaskExecutor and reports BI events.
 * Incoming messages go one of three ways: inner messages tagged friendcmd or friendchat go to the
 * registered live-room listener, pass-through messages that arrive while IM is not logged in open
 * or notify a room, and all others are dropped. Notification clicks use the same room path, which
 * acts only on extra type "1": it starts the live activity directly for non-pass-through messages
 * and otherwise posts a system notification.
 */
package com.dorvatia.love.core.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorvatia.love.FxCoreLiveActivity;
import com.dorvatia.love.R;
import com.dorvatia.love.common.config.ConfigUtils;
import com.dorvatia.love.common.notification.NotificationHelper;
import com.dorvatia.love.common.utils.JsonUtils;
import com.dorvatia.love.core.params.ApiParams;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.liveroom.LiveRoomStatus;
import com.dorvatia.love.modul.liveroom.websocket.callback.LiveRoomReceiveListenter;
import com.dorvatia.love.modul.user.UserManager;
import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushRuntime;
import com.zaltatro.dorvatia.allinone.base.push.service.FAPushMessage;
import com.zaltatro.dorvatia.allinone.base.push.service.util.BuildPropertiesUtil;
import com.zaltatro.dorvatia.core.common.http.multitask.executor.TaskExecutor;

import java.util.Map;
import java.util.Random;

/**
 * 推送
 */
public class PushManager extends FAPushRuntime {

    /**
     * 是否为oppo手机
     */
    public static final boolean oppoDevice = BuildPropertiesUtil.isOppoDevice();

    /**
     * Read when friend messages arrive; while it is null those messages are ignored.
     */
    private LiveRoomReceiveListenter receiveListener; //接收推送消息回调监听

    /**
     * Private so that SingletonHolder creates the only instance.
     */
    private PushManager() {

    }

    public static PushManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void postTaskToIOThread(Runnable runnable) {
        TaskExecutor.execute(3, runnable);
    }

    //====================================< 重写父类方法 >================================================================
    @Override
    public void onBiEvent(String content) {
        EventReporter.report("qs_room_enter_reconnect_kgcenter_msg", content);
    }

    @Override
    public String getChannel() {
        return ApiParams.getChannel();
    }

    @Override
    public String getDeviceId() {
        return ApiParams.getDeviceId();
    }

    @Override
    public String getUUID() {
        return ApiParams.getUUID();
    }

    @Override
    public String getAndroidId() {
        return ApiParams.getAndroidId();
    }

    @Override
    public int getVersion() {
        return ApiParams.getVersion();
    }

    @Override
    public boolean isPassTag(String tagName) {
        // Only the "friendfollow" tag passes.
        return "friendfollow".equals(tagName);
    }

    @Override
    public long getKuGouId() {
        return UserManager.getKuGouId();
    }

    @Override
    public long getLocalKuGouId() {
        return UserManager.getLocalKuGouId();
    }

    @Override
    public String getKuGouToken() {
        return UserManager.getKuGouToken();
    }

    @Override
    public String getLocalKuGouToken() {
        return UserManager.getLocalKuGouToken();
    }

    @Override
    public void onReceiveMessage(Context context, FAPushMessage theMessage, boolean loginIM) {
        if (theMessage == null) {
            return;
        }

        String tag = JsonUtils.getJsonString(theMessage.getContent(), "tag");
        // Message type 2 is treated as an inner message.
        boolean innerMessage = theMessage.getMessageType() == 2;

        // Friend messages are handled here whatever their pass-through flag and IM login state.
        if (innerMessage && ("friendcmd".equals(tag) || "friendchat".equals(tag))) {
            dispatchFriendMessage(theMessage, tag);
            return;
        }

        //非透传消息或已登录IM时不在此处理
        if (theMessage.getPassThrough() == 0 || loginIM) {
            return;
        }

        // At this point the message is pass-through and IM is not logged in.
        openRoomFromMessage(context, theMessage, "");
    }

    /**
     * 分发好友相关的消息
     */
    private void dispatchFriendMessage(FAPushMessage message, final String tag) {
        // The payload is nested: the content's "message" field is itself JSON, and its "data"
        // field is what the listener receives.
        String value = JsonUtils.getJsonString(message.getContent(), "message");
        final String data = JsonUtils.getJsonString(value, "data");
        // The message is dropped unless a live room is active, the data is non-empty and a
        // listener is set.
        if (LiveRoomStatus.isActive() && !TextUtils.isEmpty(data) && this.receiveListener != null) {
            // The callback is handed to TaskExecutor.post, and the tag is captured as final to
            // pick the listener method.
            TaskExecutor.post(new Runnable() {
                public void run() {
                    if ("friendcmd".equals(tag)) {
                        receiveListener.onFriendCommand(data);
                    } else if ("friendchat".equals(tag)) {
                        receiveListener.onFriendChat(data);
                    }
                }
            });
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, FAPushMessage theMessage) {
        openRoomFromMessage(context, theMessage, "");
    }

    /**
     * 推送开播消息时打开直播间，透传消息则弹出系统通知
     */
    private void openRoomFromMessage(Context context, FAPushMessage theMessage, String router) {
        Map<String, String> extra = theMessage.getExtra();
        theMessage.getMessageId();
        String title = theMessage.getTitle();
        String subTitle = theMessage.getDescription();
        int passThrough = theMessage.getPassThrough();
        String type = extra.get("type");
        // Only type "1" opens a room; any other type does nothing.
        if ("1".equals(type)) {
            String roomId = extra.get("roomId");
            Intent intent = FxCoreLiveActivity.createIntent(context, true,
                    FxCoreLiveActivity.createRoomBundle(roomId));
            // Non-pass-through messages come from a notification click, so the room opens
            // directly; pass-through ones need a notification first.
            if (passThrough == 0) {
                context.startActivity(intent);
            } else {
                String cover = extra.get("img");
                // The notification id comes from roomId, so repeated pushes for the same room
                // replace one notification.
                postNotification(context, title, subTitle, intent, generateNotificationId(roomId));
            }
        }
    }

    private void postNotification(Context parent, String title, String subTitle, Intent intent, int id) {
        // An empty description posts no notification.
        if (!TextUtils.isEmpty(subTitle)) {
            if (TextUtils.isEmpty(title)) {
                title = "牵伴";
            }
            // The id is also the request code, and FLAG_UPDATE_CURRENT makes a pending intent for
            // the same room carry the latest intent extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(parent, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager notificationManager = (NotificationManager) parent.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            Notification notification = NotificationHelper.createBuilder(parent, "CHANNEL_ID_H5")
                    .setContentText(subTitle)
                    .setContentTitle(title)
                    .setContentIntent(pendingIntent)
                    .build();
            notification.icon = R.drawable.ic_launcher;
            notification.tickerText = parent.getText(R.string.app_name);
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(parent);
            if (sharedPrefs != null) {
                // Vibration is added when the user setting is on (default true) and the config
                // value "vibrate_noti" is not "1"; sound follows the same rule below.
                if (sharedPrefs.getBoolean("bt_notify_vibrate", true) &&
                        !"1".equals(ConfigUtils.getConfigValue(parent, "vibrate_noti"))) {
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                }
                if (sharedPrefs.getBoolean("bt_notify_sound", true) &&
                        !"1".equals(ConfigUtils.getConfigValue(parent, "sound_noti"))) {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }
            }

            notification.when = System.currentTimeMillis();
            try {
                // Exceptions from notify are swallowed, so a failed post does not break message
                // handling.
                notificationManager.notify(id, notification);
            } catch (Exception e) {

            }
        }
    }

    private static int generateNotificationId(String key) {
        if (TextUtils.isEmpty(key)) {
            // An empty key gets a random id from 0 to 999, so such notifications do not replace
            // each other by design.
            return new Random().nextInt(1000);
        }
        // Example: "12".hashCode() is 1569, which gives id 569.
        return Math.abs(key.hashCode()) % 1000;
    }

    /**
     * The holder class is loaded on the first call to getInstance, which gives lazy, thread-safe
     * creation without locking.
     */
    static class SingletonHolder {
        static final PushManager INSTANCE = new PushManager();
    }

    /**
     * Replaces any earlier listener instead of adding one; passing null stops friend message
     * delivery.
     */
    public void setReceiveListener(LiveRoomReceiveListenter listener) {
        this.receiveListener = listener;
    }

    public LiveRoomReceiveListenter getReceiveListener() {
        return this.receiveListener;
    }
}
