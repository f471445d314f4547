package com.dorvatia.love.modul.liveroom;

import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.enterAs;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.openRoom;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.post;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.user;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.stubserver.State;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The matchmaker in her own room: she publishes from seat 1 and ending the live ends the room
 * for everyone.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchmakerLiveTest extends WithStandInServer {

    private static int roomCode(long roomId) throws Exception {
        return JsonParser.parseString(post("/cupid/room/getRoomInfo", "std_rid=" + roomId)).getAsJsonObject().get("code").getAsInt();
    }

    @Test
    public void theMatchmakerPublishesAndEndingTheLiveEndsTheRoom() throws Exception {
        State.User matchmaker = user("13600000001", "红娘小丽", 2);
        long roomId = openRoom(matchmaker);

        ActivityController<LiveRoomActivity> room = enterAs(matchmaker, roomId);
        waitFor(() -> RoomState.getPushStreamInfo() != null);
        assertEquals(1, RoomState.resolveRole());
        assertTrue(RoomState.getPushStreamInfo().streamName, RoomState.getPushStreamInfo().streamName.contains("seat1"));
        assertEquals(View.VISIBLE, room.get().findViewById(R.id.cp_liveroom_bottom_setting).getVisibility());

        room.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog end = ShadowDialog.getLatestDialog();
        end.findViewById(android.R.id.button1).performClick();
        assertTrue(room.get().isFinishing());
        waitFor(() -> {
            try {
                return roomCode(roomId) == 200017;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(200017, roomCode(roomId));
        room.pause().stop().destroy();
    }
}
