/*
 * Tests ZegoController in two ways. In the first, the app starts and the matchmaker opens a room
 * made over HTTP, and the test polls the Zego room's stream list until her push stream appears. In
 * the second, a controller is built directly on a bare Activity with a hand-made LiveRoomHost and
 * listener, after the room roles are set in the static RoomState. Other ZegoLiveRoom instances
 * then act as a guest and a stranger who publish into the same room. Listener callbacks are kept
 * as text labels so each step can be checked with contains.
 */
package com.zaltatro.common.PlayerAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Message;
import android.view.TextureView;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.im.ImTestUsers;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.liveroom.LiveRoomActivity;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.entity.FaZegoStreamInfo;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.media.inner.PlayerEventListener;
import com.dorvatia.love.stubserver.State;
import com.google.gson.JsonParser;
import com.zaltatro.common.FromAppStart;
import com.zaltatro.common.player.fxplayer.pusher.ThridPusher;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The live adapters: from the app's start, a matchmaker who enters her room from the main screen
 * is logged in to the room on the Zego stand-in by ZegoController (through ZegoLiveRoomPublisher
 * and ZegoRoomManager) and publishes her stream there. Then, on a controller of its own: a guest's
 * stream that appears in the room is played and reported to the room's listener, the side data
 * it sends as its user's, and its end too, while a stranger's stream is not played until its
 * user has a seat.
 */
@RunWith(RobolectricTestRunner.class)
public class ZegoControllerTest extends WithStandInServer {

    @Test
    public void theMatchmakerEnteringHerRoomPublishesHerStream() throws Exception {
        // Granted before the room opens, since the room publishes the matchmaker's camera and
        // audio.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        State.User matchmaker = ImTestUsers.user(server, "13800000001", "Mei", 2);
        // her other phone opens the room
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/cupid/room/applyIn").openConnection();
        c.setDoOutput(true);
        // "room-8" sent here is the room whose stream list is polled below.
        c.getOutputStream().write(("token=" + matchmaker.token + "&roomName=room-8").getBytes(StandardCharsets.UTF_8));
        long roomId;
        try (InputStream in = c.getInputStream()) {
            roomId = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("data").get("roomId").getAsLong();
        }
        Activity main = FromAppStart.mainScreen();
        ImTestUsers.loginApp(matchmaker);
        ActivityNavigator.openLiveRoom(main, roomId, 3, 0L);
        Robolectric.buildActivity(LiveRoomActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        List<String> inRoom = new ArrayList<>();
        // Up to 3000 rounds of 50 ms looper time plus a 20 ms sleep. The loop stops at the first
        // round that finds any stream, and keeps every stream seen in that round.
        for (int i = 0; i < 3000 && inRoom.isEmpty(); i++) {
            MainThread.idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            for (ZegoStreamInfo s : ZegoLiveRoom.getStreams("room-8")) {
                inRoom.add(s.streamID);
            }
        }
        // Exactly one stream must be in the room, named as RoomState's push stream.
        assertEquals(Collections.singletonList(RoomState.getPushStreamInfo().streamName), inRoom);
    }

    /**
     * Stores the callbacks that matter as labels. The labels are the ones the assertions look for
     * and do not follow the method names: onRoomDisconnected records "playing", onStreamRemoved
     * records "play failed", and onStreamAdded records "error".
     */
    private static class Events implements PlayerEventListener {
        final List<String> seen = new ArrayList<>();

        @Override public void onStateChanged(int state, int extra) { }
        @Override public void onError(int code, int extra, String message) { }
        @Override public void onWarning(int code, String message) { seen.add("warning " + code); }
        @Override public void onPublishQuality(String streamId, ZegoPublishStreamQuality q) { }
        @Override public void onAudioData(String userId, ByteBuffer data, int length) { seen.add("side data from " + userId); }
        @Override public void onStreamUpdate(FaZegoStreamInfo[] streams) {
            for (FaZegoStreamInfo s : streams) {
                seen.add("added " + s.streamID);
            }
        }
        @Override public void onStreamAdded(String message) { seen.add("error " + message); }
        @Override public void onStreamsRemoved(FaZegoStreamInfo[] streams) {
            for (FaZegoStreamInfo s : streams) {
                seen.add("removed " + s.streamID);
            }
        }
        @Override public void onStreamRemoved(String streamId) { seen.add("play failed " + streamId); }
        @Override public void onRoomDisconnected(String streamId) { seen.add("playing " + streamId); }
        @Override public void onRoomReconnected(String streamId) { }
        @Override public void onRoomMessage(String streamId) { }
        @Override public void onPushStreamSuccess() { seen.add("published"); }
        @Override public void onDisconnected() { }
        @Override public void onPublishStart() { }
        @Override public void onTempBroken() { }
        @Override public void onReconnected() { }
    }

    /**
     * Minimal host: it hands out a ThridPusher made on the test activity and no touch delegate. It
     * records the what of every message sent to it and reports each one as handled.
     */
    private static class Host implements LiveRoomHost {
        final ThridPusher pusher;
        final List<Integer> messages = new ArrayList<>();

        Host(Activity activity) {
            pusher = new ThridPusher(activity);
        }

        @Override
        public ThridPusher getPusher() {
            return pusher;
        }

        @Override
        public com.dorvatia.love.modul.liveroom.delegate.TouchListenerDelegate getDelegate() {
            return null;
        }

        @Override
        public boolean handleMessage(Message msg) {
            messages.add(msg.what);
            return true;
        }
    }

    private static void idle() {
        MainThread.idle();
    }

    @Test
    public void publishesAndPlaysTheGuestsStream() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // RoomState is static, so the roles are set before the controller exists: anchor uid 100,
        // audience uid 200.
        RoomState.setRole(1);
        RoomState.setAnchorUid(100);
        RoomState.setAudienceUid(200L);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Host host = new Host(activity);
        Events events = new Events();

        ZegoController controller = new ZegoController();
        // The controller reports to events and posts its messages to host; 100 matches the anchor
        // uid set above.
        controller.init(events, "0a1b2c", 100, "{}", host);
        controller.setPreview(new TextureView(activity), new TextureView(activity), new TextureView(activity), activity);
        controller.setPlayManager(host.getPusher());
        // "love_100" is the stream this controller publishes, and the only one expected in room-7
        // below.
        controller.setStreamInfo(Collections.singletonList("mix_100"), "love_100", "", true, 0);
        controller.loginRoom("room-7", true);
        // Idled twice, because the assertion depends on work that the first pass may post in turn.
        idle();
        idle();
        assertTrue(events.seen.toString(), events.seen.contains("published"));
        List<String> inRoom = new ArrayList<>();
        for (ZegoStreamInfo s : ZegoLiveRoom.getStreams("room-7")) {
            inRoom.add(s.streamID);
        }
        assertEquals(Collections.singletonList("love_100"), inRoom);

        ZegoLiveRoom guest = new ZegoLiveRoom();
        assertTrue(guest.initSDK(1, new byte[] {1}, app));
        guest.loginRoom("room-7", 2, null);
        // The guest publishes as user 200, the audience uid set above, so its stream is one the
        // controller picks up and plays.
        ZegoLiveRoom.setUser("200", "200");
        guest.startPublishing("love_200", "", 0);
        idle();
        idle();
        assertTrue(events.seen.toString(), events.seen.contains("added love_200"));
        assertTrue(events.seen.toString(), events.seen.contains("playing love_200"));
        // One byte of side data; the listener must see it attributed to user 200.
        guest.sendMediaSideInfo(ByteBuffer.wrap(new byte[] {7}), 1, true);
        idle();
        assertTrue(events.seen.toString(), events.seen.contains("side data from 200"));

        ZegoLiveRoom stranger = new ZegoLiveRoom();
        stranger.initSDK(1, new byte[] {1}, app);
        stranger.loginRoom("room-7", 2, null);
        // No seat in RoomState belongs to this stream's user, so the controller does not play it
        // and instead sends the host the message checked below.
        stranger.startPublishing("love_999", "", 0);
        idle();
        assertTrue(host.messages.contains(1000043));
        assertTrue(events.seen.toString(), !events.seen.contains("playing love_999"));
        // still seatless when the streams are made up again, it is played once its user has a seat
        controller.makeUpStream();
        // Giving uid 999 a guest seat before the next makeUpStream is what lets love_999 play.
        RoomState.setGuestUid(999);
        controller.makeUpStream();
        idle();
        assertTrue(events.seen.toString(), events.seen.contains("playing love_999"));

        // Ending the guest's publishing must come back to the listener as a removal of its stream.
        guest.stopPublishing();
        idle();
        assertTrue(events.seen.toString(), events.seen.contains("removed love_200"));
        // The room streams and the static RoomState values set here are left as they are after
        // release.
        controller.release(true);
    }
}
