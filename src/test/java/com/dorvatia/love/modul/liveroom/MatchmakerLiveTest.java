package com.dorvatia.love.modul.liveroom;

import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.enterAs;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.openRoom;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.post;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.seat;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.user;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.waitFor;
import static com.dorvatia.love.modul.liveroom.UserCardTest.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.im.ImTestUsers;
import com.dorvatia.love.stubserver.State;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.zaltatro.common.FromAppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The matchmaker in her own room: she publishes from seat 1 and ending the live ends the room
 * for everyone; she sets her seats' fee, and closes and opens a guest's mic from the guest's seat.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchmakerLiveTest extends WithStandInServer {

    /**
     * Returns the code field of a getRoomInfo answer; the tests wait for 200017 after the live
     * ends and expect 0 for a room just opened.
     */
    private static int roomCode(long roomId) throws Exception {
        return JsonParser.parseString(post("/cupid/room/getRoomInfo", "std_rid=" + roomId)).getAsJsonObject().get("code").getAsInt();
    }

    /** The mic state (1 closed) of each seat as the server holds it: owner, male, female. */
    private static String mics(long roomId) throws Exception {
        // Joins each user's micStatus in the order the server lists them, so owner open, male
        // open, female closed reads "001"; the string is as long as the users array.
        JsonArray users = JsonParser.parseString(post("/cupid/room/getRoomInfo", "std_rid=" + roomId))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("users");
        String out = "";
        for (int i = 0; i < users.size(); i++) {
            out += users.get(i).getAsJsonObject().get("micStatus").getAsInt();
        }
        return out;
    }

    @Test
    public void theMatchmakerPublishesAndEndingTheLiveEndsTheRoom() throws Exception {
        State.User matchmaker = user("13600000001", "红娘小丽", 2);
        long roomId = openRoom(matchmaker);

        ActivityController<LiveRoomActivity> room = enterAs(matchmaker, roomId);
        // The checks below read RoomState's push stream info, so the test waits until it is set.
        waitFor(() -> RoomState.getPushStreamInfo() != null);
        // As the owner she resolves to role 1, where the audience test sees 0.
        assertEquals(1, RoomState.resolveRole());
        assertTrue(RoomState.getPushStreamInfo().streamName, RoomState.getPushStreamInfo().streamName.contains("seat1"));
        assertEquals(View.VISIBLE, room.get().findViewById(R.id.cp_liveroom_bottom_setting).getVisibility());

        // Back leaves only after a confirm dialog; its positive button, android.R.id.button1, ends
        // the live and finishes the activity.
        room.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MainThread.idle();
        Dialog end = ShadowDialog.getLatestDialog();
        end.findViewById(android.R.id.button1).performClick();
        assertTrue(room.get().isFinishing());
        // The poll catches exceptions because roomCode throws checked ones, and it repeats until
        // the answer turns to 200017 or waitFor's minute runs out; the assert after it then fails
        // with the last code.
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

    @Test
    public void aNewMatchmakerGoesLiveFromTheStartLiveTab() throws Exception {
        State.User matchmaker = user("13600000002", "红娘小芸", 2);
        // She has a verified name and a finished task but no video verification, so the start-live
        // check still lists a step.
        matchmaker.extra.put("verifiedName", 1);
        matchmaker.extra.put("hasFinishedTask", 1);
        ImTestUsers.loginApp(matchmaker);
        Activity main = FromAppStart.mainScreen();
        LiveRoomActivityTest.stopBanners(main.getWindow().getDecorView());

        // Her video is not verified yet: 开播 shows what is left to do, and no room opens.
        main.findViewById(R.id.cp_main_premiere_tab).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("去完成", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cp_verify_one)).getText().toString());
        // Peeking leaves the started-activity queue as it is; null shows the tab opened nothing.
        assertEquals(null, shadowOf(main).peekNextStartedActivity());

        // Once it is, 开播 opens her own room: her seat shows her, and she publishes from seat 1.
        ShadowDialog.getLatestDialog().dismiss();
        // The flag changes on the same server-held user, so the next tap passes the check without
        // a new login.
        matchmaker.extra.put("videoVerifyStatus", 1);
        main.findViewById(R.id.cp_main_premiere_tab).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent off the queue, and the room is built from it
        // because the app opened this room itself. Code 0 shows the server knows the room id it
        // carries.
        Intent live = shadowOf(main).getNextStartedActivity();
        long roomId = live.getLongExtra("KEY_ROOM_ID", 0);
        assertEquals(0, roomCode(roomId));
        ActivityController<LiveRoomActivity> room = Robolectric.buildActivity(LiveRoomActivity.class, live).setup();
        TextView name = room.get().findViewById(R.id.yd_liveroom_actor_match_maker).findViewById(R.id.yd_liveroom_actor_item_nickname);
        waitFor(() -> RoomState.getPushStreamInfo() != null && name.getText().toString().contains("红娘小芸"));
        assertTrue(name.getText().toString(), name.getText().toString().contains("红娘小芸"));
        assertTrue(RoomState.getPushStreamInfo().streamName.contains("seat1_" + matchmaker.id));

        // Ending the live ends her room.
        room.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MainThread.idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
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

    @Test
    public void theMatchmakerMakesHerSeatFree() throws Exception {
        State.User matchmaker = user("13600000003", "红娘春燕", 2);
        long roomId = openRoom(matchmaker);
        // The fee is set to 66 before she enters, and the wait on getSceneCount makes sure the
        // room has read it, so the dialog opens on a paid seat that the taps below turn free.
        post("/cupid/room/setRoomMicCoin", "token=" + matchmaker.token + "&std_rid=" + roomId + "&micCoin=66");
        ActivityController<LiveRoomActivity> room = enterAs(matchmaker, roomId);
        waitFor(() -> RoomState.getPushStreamInfo() != null && RoomState.getSceneCount() == 66);

        // 上麦设置 → 免费上麦 → 确定: the server keeps the free seat, and the dialog closes.
        room.get().findViewById(R.id.cp_join_mic_setting_layout).performClick();
        MainThread.idle();
        Dialog fee = ShadowDialog.getLatestDialog();
        fee.findViewById(R.id.cp_free_join_btn).performClick();
        fee.findViewById(R.id.cp_sure_btn).performClick();
        waitFor(() -> !fee.isShowing());
        assertEquals("男用户上麦费用已更新", lastToast());
        // The server's micCoin of 0 confirms the free choice was saved, not only shown in the
        // toast.
        assertEquals(0, JsonParser.parseString(post("/cupid/room/queryRoomMicCoin", "std_rid=" + roomId))
                .getAsJsonObject().getAsJsonObject("data").get("micCoin").getAsInt());
        room.pause().stop().destroy();
    }

    @Test
    public void theMatchmakerKeepsTheFreeSeatShownChosen() throws Exception {
        State.User matchmaker = user("13600000004", "红娘小慧", 2);
        long roomId = openRoom(matchmaker);
        ActivityController<LiveRoomActivity> room = enterAs(matchmaker, roomId);
        waitFor(() -> RoomState.getPushStreamInfo() != null);
        // The last tap of a test before (its clock, which each test starts anew) is forgotten.
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastClickTime", 0L);

        // Her seat is free: 上麦设置 opens with 免费上麦 chosen, and 确定 alone keeps it.
        room.get().findViewById(R.id.cp_join_mic_setting_layout).performClick();
        MainThread.idle();
        Dialog fee = ShadowDialog.getLatestDialog();
        // Only the confirm button is tapped: no fee was set in this room, so the dialog's starting
        // choice is what gets saved, and the same update toast follows.
        fee.findViewById(R.id.cp_sure_btn).performClick();
        waitFor(() -> !fee.isShowing());
        assertEquals("男用户上麦费用已更新", lastToast());
        room.pause().stop().destroy();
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
        // Role 1 and her name on the female seat show the room has loaded both the owner and the
        // guests before the mic button is tapped.
        waitFor(() -> RoomState.resolveRole() == 1 && name.getText().toString().contains("婉婷"));

        // The first tap closes her mic: the toast names it, and mics reads "001", female closed.
        seat.findViewById(R.id.yd_liveroom_actor_mike).performClick();
        waitFor(() -> lastToast() != null);
        assertEquals("你已关闭女嘉宾的麦克风", lastToast());
        assertEquals("001", mics(roomId));

        // Her seat heard of it (1019), so the next tap opens the mic again.
        waitFor(() -> RoomState.getViewerActor().micStatus == 1);
        // The second tap comes after the seat's state changed, so it opens the mic again and all
        // three mics read 0.
        seat.findViewById(R.id.yd_liveroom_actor_mike).performClick();
        waitFor(() -> lastToast().contains("打开"));
        assertEquals("你已打开女嘉宾的麦克风", lastToast());
        assertEquals("000", mics(roomId));
        room.pause().stop().destroy();
    }
}
