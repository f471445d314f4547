package com.dorvatia.love.modul.liveroom;

import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.enterAs;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.openRoom;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.post;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.user;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.stubserver.State;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Going on the mic: a viewer applies for a paid seat (refused while the coin is short), the
 * matchmaker lets him on, and the room shows him on the male seat.
 */
@RunWith(RobolectricTestRunner.class)
public class MicApplyTest extends WithStandInServer {

    private static JsonObject data(String answer) {
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data");
    }

    private static int applyCount(long roomId) throws Exception {
        return data(post("/cupid/room/getApplyCount", "std_rid=" + roomId)).get("applyCount").getAsInt();
    }

    /** Taps the join button and confirms the apply dialog. */
    private static void apply(ActivityController<LiveRoomActivity> room) {
        room.get().findViewById(R.id.yd_liveroom_join).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View confirm = shown.get(i).findViewById(android.R.id.button1);
            if (shown.get(i).isShowing() && confirm != null) {
                confirm.performClick();
                return;
            }
        }
    }

    /** The matchmaker (on her phone) lets the first male applicant on; what the server answered. */
    private static String letOn(State.User matchmaker, long roomId) throws Exception {
        JsonObject list = data(post("/cupid/room/queryRoomApplyList", "token=" + matchmaker.token + "&std_rid=" + roomId + "&userGender=1"));
        long applyId = list.getAsJsonArray("applyList").get(0).getAsJsonObject().get("applyId").getAsLong();
        return post("/cupid/room/verifyApply", "token=" + matchmaker.token + "&applyId=" + applyId + "&verifyType=1");
    }

    @Test
    public void anotherUsersSeatChangesShowForTheViewer() throws Exception {
        State.User matchmaker = user("13900000011", "红娘阿梅", 2);
        State.User viewer = user("13900000012", "阿明", 1);
        State.User guest = user("13900000013", "阿杰", 1);
        long roomId = openRoom(matchmaker);
        ActivityController<LiveRoomActivity> room = enterAs(viewer, roomId);
        TextView seat = room.get().findViewById(R.id.yd_liveroom_actor_male).findViewById(R.id.yd_liveroom_actor_item_nickname);
        TextView owner = room.get().findViewById(R.id.yd_liveroom_actor_match_maker).findViewById(R.id.yd_liveroom_actor_item_nickname);
        waitFor(() -> owner.getText().toString().contains("红娘阿梅"));
        assertTrue(!seat.isShown());

        // The guest applies on his phone; only the matchmaker may let him on (the guest's own try is refused).
        post("/cupid/room/getRoomInfo", "token=" + guest.token + "&std_rid=" + roomId);
        post("/cupid/room/applyIn", "token=" + guest.token + "&std_rid=" + roomId);
        assertEquals(100003, JsonParser.parseString(letOn(guest, roomId)).getAsJsonObject().get("code").getAsInt());
        letOn(matchmaker, roomId);
        waitFor(() -> seat.isShown() && seat.getText().toString().contains("阿杰"));
        assertTrue(seat.getText().toString(), seat.isShown() && seat.getText().toString().contains("阿杰"));

        // She takes him off the mic: the seat is empty again on the viewer's phone.
        post("/cupid/room/star/kickOut", "token=" + matchmaker.token + "&std_rid=" + roomId + "&guestKugouId=" + guest.id);
        waitFor(() -> !seat.isShown());
        assertTrue(!seat.isShown());
        assertEquals(0, RoomState.resolveRole());
        room.pause().stop().destroy();
    }

    @Test
    public void aViewerAppliesThePaidSeatAndTheMatchmakerLetsHimOn() throws Exception {
        State.User matchmaker = user("13900000001", "红娘阿兰", 2);
        State.User viewer = user("13900000002", "阿强", 1);
        long roomId = openRoom(matchmaker);
        post("/cupid/room/setRoomMicCoin", "token=" + matchmaker.token + "&std_rid=" + roomId + "&micCoin=10");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        ActivityController<LiveRoomActivity> room = enterAs(viewer, roomId);
        TextView owner = room.get().findViewById(R.id.yd_liveroom_actor_match_maker).findViewById(R.id.yd_liveroom_actor_item_nickname);
        waitFor(() -> owner.getText().toString().contains("红娘阿兰"));

        // No coin: the seat's price is not covered, the server keeps no apply.
        int toasts = ShadowToast.shownToastCount();
        apply(room);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(0, applyCount(roomId));
        assertEquals(0, RoomState.getRoomMode());

        viewer.coin = 100;
        apply(room);
        waitFor(() -> RoomState.getRoomMode() == 1);
        assertEquals(1, applyCount(roomId));
        TextView join = room.get().findViewById(R.id.yd_liveroom_viewer_join_tv);
        assertEquals("正在排麦", join.getText().toString());

        // The matchmaker (on her phone) lets him on; the room hears of it and reads itself again.
        letOn(matchmaker, roomId);
        View maleSeat = room.get().findViewById(R.id.yd_liveroom_actor_male);
        TextView guest = maleSeat.findViewById(R.id.yd_liveroom_actor_item_nickname);
        waitFor(() -> guest.getText().toString().contains("阿强"));
        assertTrue(guest.getText().toString(), guest.getText().toString().contains("阿强"));
        assertEquals(2, RoomState.resolveRole());
        assertEquals(90, viewer.coin);
        room.pause().stop().destroy();
    }
}
