/*
 * Creates the app's notification channels once and builds notifications on them, including the one
 * that keeps a service in the foreground. createBuilder calls ensureChannels before returning a
 * builder, so channels are registered before any notification built through it. ensureChannels
 * records success in the static channelsCreated flag, which later calls check to skip
 * registration. The flag is only set when AppStatus reports channel support.
 */
package com.dorvatia.love.common.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.dorvatia.love.R;
import com.zaltatro.common.utils.AppStatus;

public class NotificationHelper {

    /**
     * 通知渠道是否已创建
     */
    public static boolean channelsCreated;


    /**
     * 创建 {@link NotificationCompat.Builder}
     * 首次调用时会自动创建对应的通知渠道
     */
    public static NotificationCompat.Builder createBuilder(Context context, String channelId) {
        ensureChannels(context);
        // The channel id is passed through unchecked; the three ids registered in ensureChannels
        // are the only channels this class creates.
        return new NotificationCompat.Builder(context, channelId);
    }

    /**
     * 开启前台服务通知，msg 为空时显示默认文案
     */
    public static void startForegroundNotification(Service service, String msg) {
        // When channels are not supported, nothing is built and startForeground is not called.
        if (AppStatus.supportsNotificationChannels()) {
            // This id matches the background channel registered in ensureChannels, whose low
            // importance and hidden badge apply to this notification.
            Notification notification = createBuilder(service, "CHANNEL_ID_BACKGROUND_SERVICE")
                    .setSmallIcon(R.mipmap.ic_launcher).setContentTitle("牵伴提示").setContentText(TextUtils.isEmpty(msg) ? "后台运行中..." : msg)
                    .build();
            // The id comes from the current milliseconds modulo 10000, plus one, so it falls in 1 to 10000.
            // For example, ...678901 gives 8902.
            service.startForeground((int) (System.currentTimeMillis() % 10000) + 1, notification);
        }
    }

    /**
     * 创建通知渠道
     */
    private static void ensureChannels(Context context) {
        // Once true, the flag short-circuits every later call, so the channels are registered at
        // most once while it stays set.
        if (channelsCreated) {
            return;
        }
        // If unsupported, the flag stays false and each later call repeats this check.
        if (AppStatus.supportsNotificationChannels()) {
            NotificationChannel liveRoomChannel = new NotificationChannel("CHANNEL_ID_LIVE_ROOM", "开播通知", NotificationManager.IMPORTANCE_HIGH);
            NotificationChannel activityChannel = new NotificationChannel("CHANNEL_ID_H5", "活动通知", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationChannel backgroundChannel = new NotificationChannel("CHANNEL_ID_BACKGROUND_SERVICE", "后台服务通知", NotificationManager.IMPORTANCE_LOW);
            backgroundChannel.setShowBadge(false);
            // The flag below is set only after all three channels are created, so an exception
            // partway through leaves it false.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(liveRoomChannel);
            notificationManager.createNotificationChannel(activityChannel);
            notificationManager.createNotificationChannel(backgroundChannel);
            channelsCreated = true;
        }
    }

}
