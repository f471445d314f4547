package com.zaltatro.dorvatia.allinone.base.push.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.stubserver.ChatHandler;
import com.google.gson.JsonObject;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.push.service.FAPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Vendor push: the agent registers through the vendor wrapper the device calls for (Xiaomi's on
 * this one) with the keys of the manifest and reports its token to the push server, and the
 * vendor's messages reach the app's runtime,
 * pass-through ones as messages and clicked ones as clicks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FAPushAgentTest extends WithStandInServer {

    private static class Runtime extends FAPushRuntime.DefaultRuntimeImpl {
        final List<FAPushMessage> received = new ArrayList<>();
        final List<FAPushMessage> clicked = new ArrayList<>();

        @Override
        public void onReceiveMessage(Context context, FAPushMessage message, boolean isNotify) {
            received.add(message);
        }

        @Override
        public void onNotificationMessageClicked(Context context, FAPushMessage message) {
            clicked.add(message);
        }

        @Override
        public String getDeviceId() {
            return "dev-1";
        }
    }

    private static MiPushMessage message(String id, String content, int passThrough) {
        MiPushMessage m = new MiPushMessage();
        m.setMessageId(id);
        m.setContent(content);
        m.setPassThrough(passThrough);
        Map<String, String> extra = new HashMap<>();
        extra.put("type", "1");
        extra.put("roomId", "42");
        m.setExtra(extra);
        return m;
    }

    private static void deliver(Application app, MiPushMessage m, String kind) {
        app.sendBroadcast(new Intent(MiPushClient.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra("message", m).putExtra("kind", kind));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registersAndVendorMessagesReachTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHelper.init(app);
        Runtime runtime = new Runtime();
        FAPushAgent.get().init(app, runtime, AppHelper.getPushConfig());
        assertEquals("YOUR_MI_PUSH_APP_ID", FAPushAgent.get().config().KUGOU_API_KEY_MI);

        FAPushAgent.get().register();
        shadowOf(Looper.getMainLooper()).idle();
        String regId = MiPushClient.getRegId(app);
        assertNotNull(regId);
        JsonObject report = null;
        for (int i = 0; i < 500 && report == null; i++) {
            synchronized (server.state) {
                report = server.area(ChatHandler.class).push.devices.get("dev-1");
            }
            Thread.sleep(20);
        }
        assertNotNull(report);
        assertEquals(regId, report.get("xm_regid").getAsString());

        deliver(app, message("m1", "{\"tag\":\"friendchat\",\"message\":\"hi\"}", 1), "passthrough");
        deliver(app, message("m2", "{\"tag\":\"live\"}", 0), "clicked");

        assertEquals(1, runtime.received.size());
        FAPushMessage got = runtime.received.get(0);
        assertEquals("m1", got.getMessageId());
        assertEquals(1, got.getPassThrough());
        assertTrue(got.getContent().contains("friendchat"));
        assertEquals("42", got.getExtra().get("roomId"));
        assertEquals(1, runtime.clicked.size());
        assertEquals("m2", runtime.clicked.get(0).getExtra().get("msgid"));
    }
}
