package com.dorvatia.love.modul.liveroom;

import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.enterAs;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.openRoom;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.post;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.seat;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.user;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.stubserver.State;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The matchmaker closes and opens a guest's mic from the guest's seat in her room. */
@RunWith(RobolectricTestRunner.class)
public class GuestMicTest extends WithStandInServer {

    private static String lastToast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.fa_toast_message)).getText().toString();
    }

    /** The mic state (1 closed) of each seat as the server holds it: owner, male, female. */
    private static String mics(long roomId) throws Exception {
        JsonArray users = JsonParser.parseString(post("/cupid/room/getRoomInfo", "std_rid=" + roomId))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("users");
        String out = "";
        for (int i = 0; i < users.size(); i++) {
            out += users.get(i).getAsJsonObject().get("micStatus").getAsInt();
        }
        return out;
    }

    @Test
    public void theMatchmakerClosesAndOpensTheFemaleGuestsMic() throws Exception {
        State.User matchmaker = user("13600000021", "红娘春燕", 2);
        long roomId = openRoom(matchmaker);
        seat(matchmaker, user("13600000022", "婉婷", 2), roomId);
        seat(matchmaker, user("13600000023", "浩宇", 1), roomId);
        ActivityController<LiveRoomActivity> room = enterAs(matchmaker, roomId);
        View seat = room.get().findViewById(R.id.yd_liveroom_actor_female);
        TextView name = seat.findViewById(R.id.yd_liveroom_actor_item_nickname);
        waitFor(() -> RoomState.resolveRole() == 1 && name.getText().toString().contains("婉婷"));

        seat.findViewById(R.id.yd_liveroom_actor_mike).performClick();
        waitFor(() -> lastToast() != null);
        assertEquals("你已关闭女嘉宾的麦克风", lastToast());
        assertEquals("001", mics(roomId));

        // Her seat heard of it (1019), so the next tap opens the mic again.
        waitFor(() -> RoomState.getViewerActor().micStatus == 1);
        seat.findViewById(R.id.yd_liveroom_actor_mike).performClick();
        waitFor(() -> lastToast().contains("打开"));
        assertEquals("你已打开女嘉宾的麦克风", lastToast());
        assertEquals("000", mics(roomId));
        room.pause().stop().destroy();
    }
}
