package com.zaltatro.dorvatia.push.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.stubserver.ChatHandler;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushAgent;
import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushRuntime;
import com.zaltatro.dorvatia.allinone.base.push.service.FAPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The real-time push: MessagePusher connects PushImpl to the stand-in's push socket, a pushed
 * message goes through MessageDispatcher to the app's runtime, and when the server drops the
 * connection the push connects again and the next message arrives too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessagePusherTest extends WithStandInServer {

    private static class Runtime extends FAPushRuntime.DefaultRuntimeImpl {
        final List<FAPushMessage> received = new CopyOnWriteArrayList<>();

        @Override
        public void onReceiveMessage(Context context, FAPushMessage message, boolean isNotify) {
            received.add(message);
        }

        @Override
        public void postTaskToIOThread(Runnable runnable) {
            new Thread(runnable).start();
        }
    }

    private static void await(BooleanSupplier condition, String what) throws InterruptedException {
        long until = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    @Test
    public void pushedMessagesArriveAndDroppedConnectionReconnects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHelper.init(app);
        Runtime runtime = new Runtime();
        FAPushAgent.get().init(app, runtime, AppHelper.getPushConfig());
        ChatHandler.Push push = server.area(ChatHandler.class).push;

        MessagePusher.getInstance().startRealTimePush(false);
        await(() -> MessagePusher.getInstance().curRealTimePushState() == 4 && !push.clients.isEmpty(), "connected");

        synchronized (server.state) {
            assertEquals(1, push.push(0, "friend", "{\"tag\":\"friendchat\",\"msgid\":\"a1\",\"message\":\"hello\"}"));
        }
        await(() -> runtime.received.size() == 1, "first message");
        assertEquals("a1", runtime.received.get(0).getMessageId());
        assertTrue(runtime.received.get(0).getContent().contains("hello"));
        await(() -> push.acked.containsKey(0L), "ack");

        synchronized (server.state) {
            push.dropAll();
        }
        await(() -> !push.clients.isEmpty() && MessagePusher.getInstance().curRealTimePushState() == 4, "reconnected");
        synchronized (server.state) {
            push.push(0, "friend", "{\"tag\":\"friendcmd\",\"msgid\":\"a2\"}");
        }
        await(() -> runtime.received.size() == 2, "message after reconnect");
        assertEquals("a2", runtime.received.get(1).getMessageId());
        MessagePusher.getInstance().stopRealTimePush();
    }
}
