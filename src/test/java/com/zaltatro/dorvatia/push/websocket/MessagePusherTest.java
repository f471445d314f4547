package com.zaltatro.dorvatia.push.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.app.NotificationManager;
import android.content.Context;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.stubserver.ChatHandler;
import com.zaltatro.common.FromAppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The real-time push from the app's start: the main frame that the launcher opens registers the
 * push agent, whose WebSocket channel (MessagePusher, PushImpl) connects to the stand-in's push
 * socket; a pushed live message goes through MessageDispatcher to the app's runtime, which shows
 * it as a notification, one without a room shows nothing, and when the server drops the
 * connection the push connects again and the next message arrives too.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagePusherTest extends WithStandInServer {

    private static void await(BooleanSupplier condition, String what) throws InterruptedException {
        long until = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < until) {
            MainThread.idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private static String live(String id, String room) {
        return "{\"tag\":\"live\",\"msgid\":\"" + id + "\",\"title\":\"Lily\",\"description\":\"live in " + room
                + "\",\"extra\":{\"type\":\"1\",\"roomId\":\"" + room + "\"}}";
    }

    @Test
    public void pushedMessagesArriveAndDroppedConnectionReconnects() throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        ChatHandler.Push push = server.area(ChatHandler.class).push;
        FromAppStart.mainScreen();
        await(() -> MessagePusher.getInstance().curRealTimePushState() == 4 && !push.clients.isEmpty(), "connected");
        long uid = push.clients.values().iterator().next();

        synchronized (server.state) {
            assertEquals(1, push.push(uid, "friend", "{\"tag\":\"live\",\"msgid\":\"a0\",\"description\":\"no room\"}"));
            push.push(uid, "friend", live("a1", "42"));
        }
        await(() -> shadowOf(nm).getAllNotifications().size() == 1, "first message");
        assertEquals("live in 42", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
        await(() -> push.acked.containsKey(uid), "ack");

        push.dropAll();
        await(() -> !push.clients.isEmpty() && MessagePusher.getInstance().curRealTimePushState() == 4, "reconnected");
        synchronized (server.state) {
            push.push(uid, "friend", live("a2", "43"));
        }
        await(() -> shadowOf(nm).getAllNotifications().size() == 2, "message after reconnect");
        MessagePusher.getInstance().stopRealTimePush();
    }
}
