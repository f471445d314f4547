package com.zaltatro.common.PlayerAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.Message;
import android.view.TextureView;

import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.entity.FaZegoStreamInfo;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.media.inner.PlayerEventListener;
import com.zaltatro.common.AppHelper;
import com.zaltatro.common.player.fxplayer.pusher.ThridPusher;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The live adapters: ZegoController (through ZegoLiveRoomPublisher and ZegoRoomManager) logs the
 * matchmaker in to a room on the Zego stand-in and publishes the camera; a guest's stream that
 * appears in the room is played and reported to the room's listener, and its end too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZegoControllerTest {

    private static class Events implements PlayerEventListener {
        final List<String> seen = new ArrayList<>();

        @Override public void onStateChanged(int state, int extra) { }
        @Override public void onError(int code, int extra, String message) { }
        @Override public void onWarning(int code, String message) { seen.add("warning " + code); }
        @Override public void onPublishQuality(String streamId, ZegoPublishStreamQuality q) { }
        @Override public void onAudioData(String streamId, ByteBuffer data, int length) { }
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void publishesAndPlaysTheGuestsStream() {
        Application app = RuntimeEnvironment.getApplication();
        AppHelper.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        RoomState.setRole(1);
        RoomState.setAnchorUid(100);
        RoomState.setAudienceUid(200);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Host host = new Host(activity);
        Events events = new Events();

        ZegoController controller = new ZegoController();
        controller.init(events, "0a1b2c", 100, "{}", host);
        controller.setPreview(new TextureView(activity), new TextureView(activity), new TextureView(activity), activity);
        controller.setPlayManager(host.getPusher());
        controller.setStreamInfo(Collections.singletonList("mix_100"), "love_100", "", true, 0);
        controller.loginRoom("room-7", true);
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
        guest.startPublishing("love_200", "", 0);
        idle();
        idle();
        assertTrue(events.seen.toString(), events.seen.contains("added love_200"));
        assertTrue(events.seen.toString(), events.seen.contains("playing love_200"));

        ZegoLiveRoom stranger = new ZegoLiveRoom();
        stranger.initSDK(1, new byte[] {1}, app);
        stranger.loginRoom("room-7", 2, null);
        stranger.startPublishing("love_999", "", 0);
        idle();
        assertTrue(host.messages.contains(1000043));
        assertTrue(events.seen.toString(), !events.seen.contains("playing love_999"));

        guest.stopPublishing();
        idle();
        assertTrue(events.seen.toString(), events.seen.contains("removed love_200"));
        controller.release(true);
    }
}
