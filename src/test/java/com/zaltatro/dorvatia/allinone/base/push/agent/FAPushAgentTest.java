package com.zaltatro.dorvatia.allinone.base.push.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorvatia.love.FxCoreLiveActivity;
import com.dorvatia.love.MainThread;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.core.params.ApiParams;
import com.dorvatia.love.core.push.PushManager;
import com.dorvatia.love.stubserver.ChatHandler;
import com.google.gson.JsonObject;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.zaltatro.common.FromAppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Vendor push from the app's start: the main frame that the launcher opens sets the agent up with
 * the app's runtime (PushManager) and the manifest's keys; it registers through the vendor
 * wrapper the device calls for (Xiaomi's on this one) and reports its token to the push server,
 * and the vendor's messages reach the app: a pass-through live message as a notification, a
 * clicked one opens the room, one without a room does nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class FAPushAgentTest extends WithStandInServer {

    private static MiPushMessage message(String id, String room, int passThrough) {
        MiPushMessage m = new MiPushMessage();
        m.setMessageId(id);
        m.setContent("{\"tag\":\"live\"}");
        m.setTitle("Lily");
        m.setDescription("is live now");
        m.setPassThrough(passThrough);
        Map<String, String> extra = new HashMap<>();
        extra.put("type", room.isEmpty() ? "" : "1");
        extra.put("roomId", room);
        m.setExtra(extra);
        return m;
    }

    private static void deliver(Application app, MiPushMessage m, String kind) {
        app.sendBroadcast(new Intent(MiPushClient.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra("message", m).putExtra("kind", kind));
        MainThread.idle();
    }

    @Test
    public void registersAndVendorMessagesReachTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FromAppStart.mainScreen();
        assertEquals(PushManager.getInstance(), FAPushAgent.get().runtime());
        MainThread.idle();
        String regId = MiPushClient.getRegId(app);
        assertNotNull(regId);
        JsonObject report = null;
        for (int i = 0; i < 3000 && report == null; i++) {
            synchronized (server.state) {
                report = server.area(ChatHandler.class).push.devices.get(ApiParams.getDeviceId());
            }
            Thread.sleep(20);
        }
        assertNotNull(report);
        assertEquals(regId, report.get("xm_regid").getAsString());

        shadowOf(app).clearNextStartedActivities();
        deliver(app, message("m1", "42", 1), "passthrough");
        deliver(app, message("m2", "43", 0), "clicked");
        deliver(app, message("m3", "", 0), "clicked");

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("is live now", shadowOf(shown.get(0)).getContentText().toString());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(FxCoreLiveActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("43", opened.getBundleExtra("extra_datas").getString("KEY_ROOMID"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
