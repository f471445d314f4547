/*
 * Checks the live player through a room that a viewer opens. A room is created for the matchmaker
 * with an HTTP form POST, then the app starts to its main screen, the viewer logs in and the room
 * opens. The player's PlayerEvents are captured from the default EventBus. The shared
 * RoomMediaPlayer from SinglePlayerManager is then given an address it can't open, and finally
 * stopped. Events are compared as whole ordered lists, so each phase clears the record or waits on
 * its last expected code before asserting.
 */
package com.zaltatro.common.PlayerAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.im.ImTestUsers;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.liveroom.LiveRoomActivity;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.entity.PlayerParam;
import com.dorvatia.love.modul.liveroom.entity.PlayerEvent;
import com.dorvatia.love.modul.liveroom.media.RoomMediaPlayer;
import com.dorvatia.love.modul.liveroom.media.SinglePlayerManager;
import com.dorvatia.love.stubserver.State;
import com.google.gson.JsonParser;
import com.zaltatro.common.FromAppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

/**
 * The live player from the app's start: a viewer who enters a room from the main screen plays
 * the room's stream on the shared player (SinglePlayerManager, RoomMediaPlayer,
 * LivePlayerAdapter, LivePlayerManager, FxLivePlayerAdapter), whose listeners tell the room
 * that it is prepared, renders and shows its first frame; an address the player can't open is
 * reported as an error, and the room goes back to its stream; stopped, it plays no more.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerManagerTest extends WithStandInServer {

    /** The player's events as the room receives them (PlayerEvent codes, errors with their kind). */
    public static class Events {
        /**
         * Event labels in arrival order; code 1002 becomes "error <subType>", any other code just
         * its number as text.
         */
        final List<String> seen = new ArrayList<>();

        public void onEventMainThread(PlayerEvent e) {
            // For example, an event with code 1002 and subType 4 is stored as "error 4".
            seen.add(e.code == 1002 ? "error " + e.subType : String.valueOf(e.code));
        }
    }

    /**
     * Polls for up to 60 s. Each round advances the main looper by 50 ms and sleeps 20 ms so
     * background work can post back. On timeout it returns quietly and leaves the next assertion
     * to fail.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            MainThread.idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    @Test
    public void theRoomsStreamPlaysAndABadAddressIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        State.User matchmaker = ImTestUsers.user(server, "13800000001", "Mei", 2);
        State.User viewer = ImTestUsers.user(server, "13800000002", "Ming", 1);
        // The matchmaker's token opens the room; the answer's data.roomId is the id the viewer
        // enters below.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/cupid/room/applyIn").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("token=" + matchmaker.token + "&roomName=room-9").getBytes(StandardCharsets.UTF_8));
        long roomId;
        try (InputStream in = c.getInputStream()) {
            roomId = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("data").get("roomId").getAsLong();
        }
        Events events = new Events();
        // Registered before any screen opens so the player's first events are not missed.
        EventBus.getDefault().register(events);

        Activity main = FromAppStart.mainScreen();
        ImTestUsers.loginApp(viewer);
        ActivityNavigator.openLiveRoom(main, roomId, 3, 0L);
        ActivityController<LiveRoomActivity> room =
                Robolectric.buildActivity(LiveRoomActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        RoomMediaPlayer player = SinglePlayerManager.INSTANCE.getLivePlayerManager(app);
        // "1004" is the last of the three expected start events, so waiting for it means the whole
        // sequence has arrived.
        waitFor(() -> events.seen.contains("1004"));
        assertEquals(0, RoomState.resolveRole());
        assertEquals("rtmp://cdn.example/live/room" + roomId, RoomState.getStreamInfo().currentSource());
        assertEquals(Arrays.asList("1003", "1006", "1004"), events.seen);
        assertTrue(player.isPlaying());

        // Cleared so the next list holds only what follows the bad address.
        events.seen.clear();
        PlayerParam bad = new PlayerParam();
        // The address has an empty host, so the player can't open it.
        bad.path = "rtmp:///live/room" + roomId;
        player.setDataSource(bad);
        waitFor(() -> events.seen.contains("1004"));
        // The error comes first, then the same three events as at the start, because the room goes
        // back to the stream that currentSource still names.
        assertEquals(Arrays.asList("error 4", "1003", "1006", "1004"), events.seen);
        assertEquals("rtmp://cdn.example/live/room" + roomId, RoomState.getStreamInfo().currentSource());
        assertTrue(player.isPlaying());

        player.stop();
        // The stop is settled on the main looper before isPlaying is read.
        MainThread.idle();
        assertFalse(player.isPlaying());
        // The default bus outlives this test, so the listener is taken off it before the room is
        // destroyed.
        EventBus.getDefault().unregister(events);
        room.pause().stop().destroy();
    }
}
