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
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.im.ImTestUsers;
import com.dorvatia.love.modul.me.ui.BlackListTest;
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
 * matchmaker lets him on, and the room shows him on the male seat; her own room too.
 */
@RunWith(RobolectricTestRunner.class)
public class MicApplyTest extends WithStandInServer {

    /**
     * Parses a server answer and returns its "data" object. The answer must be a JSON object; Gson
     * throws if it is not.
     */
    private static JsonObject data(String answer) {
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data");
    }

    /**
     * Sends no token, only the room id, so the count is the room's pending applies as the server
     * stores them, read independently of any screen.
     */
    private static int applyCount(long roomId) throws Exception {
        return data(post("/cupid/room/getApplyCount", "std_rid=" + roomId)).get("applyCount").getAsInt();
    }

    /** Taps the join button and confirms the apply dialog. */
    private static void apply(ActivityController<LiveRoomActivity> room) {
        // Flushes queued main-thread work so the apply dialog opened by the click exists before
        // the scan below.
        room.get().findViewById(R.id.yd_liveroom_join).performClick();
        MainThread.idle();
        // Scans newest first and clicks the positive button of the first dialog that is still
        // showing and has one. If none matches, nothing happens and the caller's next waitFor is
        // what fails.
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
        // Asks for male applicants (userGender=1) with the given user's token and approves the
        // first one with verifyType=1. An empty list makes get(0) throw, so callers must have an
        // apply queued first.
        JsonObject list = data(post("/cupid/room/queryRoomApplyList", "token=" + matchmaker.token + "&std_rid=" + roomId + "&userGender=1"));
        long applyId = list.getAsJsonArray("applyList").get(0).getAsJsonObject().get("applyId").getAsLong();
        // The raw answer is returned so a caller can check a refusal code, as the first test does
        // with 100003.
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
        // Waiting for the matchmaker's name proves the room info has loaded. Without it, the
        // hidden seat asserted next could only mean nothing had been drawn yet.
        waitFor(() -> owner.getText().toString().contains("红娘阿梅"));
        assertTrue(!seat.isShown());

        // The guest applies on his phone; only the matchmaker may let him on (the guest's own try is refused).
        post("/cupid/room/getRoomInfo", "token=" + guest.token + "&std_rid=" + roomId);
        post("/cupid/room/applyIn", "token=" + guest.token + "&std_rid=" + roomId);
        // The guest's own letOn gets a verifyApply answer with code 100003. Only that code is
        // checked here.
        assertEquals(100003, JsonParser.parseString(letOn(guest, roomId)).getAsJsonObject().get("code").getAsInt());
        // The viewer's screen learns of the approval only through the room's push, hence the
        // polling waitFor rather than an immediate assert.
        letOn(matchmaker, roomId);
        waitFor(() -> seat.isShown() && seat.getText().toString().contains("阿杰"));
        assertTrue(seat.getText().toString(), seat.isShown() && seat.getText().toString().contains("阿杰"));

        // She takes him off the mic: the seat is empty again on the viewer's phone.
        post("/cupid/room/star/kickOut", "token=" + matchmaker.token + "&std_rid=" + roomId + "&guestKugouId=" + guest.id);
        waitFor(() -> !seat.isShown());
        assertTrue(!seat.isShown());
        // The viewer's own role stays 0 throughout. Compare 2 once a viewer is seated and 1 for
        // the matchmaker in her own room.
        assertEquals(0, RoomState.resolveRole());
        room.pause().stop().destroy();
    }

    @Test
    public void aViewerOpensTheBlindDatePendant() throws Exception {
        State.User matchmaker = user("13900000051", "红娘阿芳", 2);
        State.User viewer = user("13900000052", "阿强", 1);
        long roomId = openRoom(matchmaker);
        // Seating two users before the viewer enters means the pendant's count comes from the room
        // info read on entering.
        LiveRoomActivityTest.seat(matchmaker, user("13900000053", "阿杰", 1), roomId);
        LiveRoomActivityTest.seat(matchmaker, user("13900000054", "阿珍", 2), roomId);
        ActivityController<LiveRoomActivity> room = enterAs(viewer, roomId);
        View pendant = room.get().findViewById(R.id.cp_date_blind_layout);
        waitFor(pendant::isShown);
        TextView onPendant = room.get().findViewById(R.id.cp_date_blind_join_count_text);
        // The pendant can appear before its count is filled in, so the text itself is awaited.
        waitFor(() -> onPendant.getText().toString().equals("有效连麦数:2"));
        assertEquals("有效连麦数:2", onPendant.getText().toString());
        pendant.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.cp_mac_num) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.cp_mac_num).isShown());
        TextView count = ShadowDialog.getLatestDialog().findViewById(R.id.cp_mac_num);
        assertTrue(count.isShown());
        assertEquals("已有2人上麦", count.getText().toString());
        room.pause().stop().destroy();
    }

    @Test
    public void aViewerAppliesThePaidSeatAndTheMatchmakerLetsHimOn() throws Exception {
        State.User matchmaker = user("13900000001", "红娘阿兰", 2);
        State.User viewer = user("13900000002", "阿强", 1);
        long roomId = openRoom(matchmaker);
        // Sets the seat price to 10 coins before the viewer enters, so the join button reads
        // "10金币". Camera and mic are granted next, because the apply flow asks for them.
        post("/cupid/room/setRoomMicCoin", "token=" + matchmaker.token + "&std_rid=" + roomId + "&micCoin=10");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        ActivityController<LiveRoomActivity> room = enterAs(viewer, roomId);
        TextView owner = room.get().findViewById(R.id.yd_liveroom_actor_match_maker).findViewById(R.id.yd_liveroom_actor_item_nickname);
        waitFor(() -> owner.getText().toString().contains("红娘阿兰"));
        // The room's info gives the seat's price, which the join button shows.
        assertEquals("10金币", ((TextView) room.get().findViewById(R.id.yd_liveroom_join).findViewById(R.id.yd_liveroom_viewer_join_desc)).getText().toString());

        // No coin: the seat's price is not covered, the server keeps no apply.
        int toasts = ShadowToast.shownToastCount();
        // With no coin the apply is refused with a toast. Counting toasts before and after detects
        // that refusal without depending on its wording.
        apply(room);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(0, applyCount(roomId));
        // Room mode stays 0 while nothing is queued. A successful apply turns it to 1, which is
        // what the second apply waits for.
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
        // Role 2 marks the viewer as seated on the mic.
        assertEquals(2, RoomState.resolveRole());
        assertEquals(90, viewer.coin);
        room.pause().stop().destroy();
    }

    /** The viewer (camera and mic granted, as an apply asks) enters the matchmaker's new room. */
    private static ActivityController<LiveRoomActivity> enterWithMic(State.User matchmaker, State.User viewer) throws Exception {
        // Grants camera and mic before entering, then waits for the matchmaker's name, so callers
        // get a loaded room ready to apply.
        long roomId = openRoom(matchmaker);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ActivityController<LiveRoomActivity> room = enterAs(viewer, roomId);
        TextView owner = room.get().findViewById(R.id.yd_liveroom_actor_match_maker).findViewById(R.id.yd_liveroom_actor_item_nickname);
        waitFor(() -> owner.getText().toString().contains(matchmaker.nickName));
        return room;
    }

    @Test
    public void theMicQueueListsTheApply() throws Exception {
        ActivityController<LiveRoomActivity> room = enterWithMic(user("13900000021", "红娘阿芳", 2), user("13900000022", "阿伟", 1));

        // The apply opens the queue; its male guests' tab lists him as waiting.
        apply(room);
        // Room mode 1 shows the apply was accepted. Only then is the queue dialog polled.
        waitFor(() -> RoomState.getRoomMode() == 1);
        // Each poll taps the tab again and re-reads the current page, so a page that was empty
        // earlier is read afresh.
        waitFor(() -> queueShows(room, "男嘉宾", "阿伟"));
        assertTrue(queueShows(room, "男嘉宾", "阿伟"));
        assertTrue(queueShows(room, "男嘉宾", "排麦中"));
        room.pause().stop().destroy();
    }

    /** The open mic queue, on its tab of the given title (tapped), laid out, shows the text. */
    private static boolean queueShows(ActivityController<LiveRoomActivity> room, String tab, String text) {
        View page = queuePage(room, tab);
        return page != null && LiveRoomActivityTest.texts(page).contains(text);
    }

    /** The open mic queue's page of the given tab (tapped), laid out; null while it is not there. */
    private static View queuePage(ActivityController<LiveRoomActivity> room, String tab) {
        // Looks up the queue dialog fragment among the activity's fragments. It is absent until an
        // apply, or the matchmaker's join tap, opens it.
        android.support.v4.app.Fragment queue = ImTestUsers.find(room.get().getSupportFragmentManager(),
                com.dorvatia.love.modul.liveroom.delegate.cutin.GroundMembersDialog.class);
        // Returning null while the dialog, its view or the tab is missing lets waitFor keep
        // polling instead of throwing.
        if (queue == null || queue.getView() == null || BlackListTest.find(queue.getView(), tab) == null) {
            return null;
        }
        BlackListTest.find(queue.getView(), tab).performClick();
        android.support.v4.view.ViewPager pages = queue.getView().findViewById(R.id.cp_liveroom_ground_members_vp);
        // Asks the pager's adapter for the fragment at the current index, which after the tab
        // click is the tapped tab's page.
        android.support.v4.app.Fragment page = (android.support.v4.app.Fragment) pages.getAdapter().instantiateItem(pages, pages.getCurrentItem());
        if (page.getView() != null) {
            // The page's view is laid out before its texts are read.
            ImTestUsers.layout(page.getView());
        }
        return page.getView();
    }

    @Test
    public void theMatchmakerSeatsAnApplicantFromTheQueueAndSeesHimOnHerSeat() throws Exception {
        State.User matchmaker = user("13900000041", "红娘阿琳", 2);
        State.User guest = user("13900000042", "阿辉", 1);
        // The extra age set on the server side is what the seat later shows as "31岁".
        guest.extra.put("age", 31);
        long roomId = openRoom(matchmaker);
        ActivityController<LiveRoomActivity> room = enterAs(matchmaker, roomId);
        TextView applies = room.get().findViewById(R.id.yd_liveroom_join).findViewById(R.id.yd_liveroom_viewer_join_desc);
        // In her own room the matchmaker's role is 1, and the join button shows the apply count,
        // starting at "0人申请".
        waitFor(() -> RoomState.resolveRole() == 1 && "0人申请".equals(applies.getText().toString()));
        // Fixed two-second pause so answers to the room's own count requests are in before the
        // guest acts. A late answer could otherwise overwrite the count under test.
        long settled = System.currentTimeMillis() + 2000; // her room's own count requests answered
        waitFor(() -> System.currentTimeMillis() > settled);

        // He comes in and applies on his phone: her counts follow.
        post("/cupid/room/getRoomInfo", "token=" + guest.token + "&std_rid=" + roomId);
        TextView men = room.get().findViewById(R.id.cp_liveroom_actor_male);
        // His entry alone raises the audience count to "1观众" before any apply.
        waitFor(() -> "1观众".equals(men.getText().toString()));
        post("/cupid/room/applyIn", "token=" + guest.token + "&std_rid=" + roomId);
        waitFor(() -> "1人申请".equals(applies.getText().toString()));
        assertEquals("1人申请", applies.getText().toString());

        // Another applies and leaves the room: her count drops his apply.
        State.User leaver = user("13900000043", "阿亮", 1);
        post("/cupid/room/getRoomInfo", "token=" + leaver.token + "&std_rid=" + roomId);
        post("/cupid/room/applyIn", "token=" + leaver.token + "&std_rid=" + roomId);
        waitFor(() -> "2人申请".equals(applies.getText().toString()));
        // Leaving drops the second apply on the server, and the count falls from 2 back to 1.
        post("/cupid/room/leaveRoom", "token=" + leaver.token + "&std_rid=" + roomId);
        waitFor(() -> "1人申请".equals(applies.getText().toString()));
        assertEquals("1人申请", applies.getText().toString());

        // She seats him from 麦序列表: her own seat shows him, the count follows, his picture opens his card.
        room.get().findViewById(R.id.yd_liveroom_join).performClick();
        waitFor(() -> queueShows(room, "男嘉宾", "阿辉"));
        // Tapping the applicant's seat button seats him. The pending count then falls from 1 to 0,
        // awaited together with his name.
        queuePage(room, "男嘉宾").findViewById(R.id.cp_liveroom_group_members_actor).performClick();
        View seat = room.get().findViewById(R.id.yd_liveroom_actor_male);
        TextView name = seat.findViewById(R.id.yd_liveroom_actor_item_nickname);
        waitFor(() -> name.isShown() && name.getText().toString().contains("阿辉") && "0人申请".equals(applies.getText().toString()));
        assertTrue(name.getText().toString(), name.isShown() && name.getText().toString().contains("阿辉"));
        assertEquals("0人申请", applies.getText().toString());
        assertEquals("31岁", ((TextView) seat.findViewById(R.id.yd_liveroom_actor_item_age)).getText().toString());
        // Tapping his picture opens the user card dialog, matched by its nickname view.
        seat.findViewById(R.id.yd_liveroom_actor_item_user_logo).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.cp_user_card_nickname) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cp_user_card_nickname)).getText().toString().contains("阿辉"));
        assertEquals("阿辉", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cp_user_card_nickname)).getText().toString());
        room.pause().stop().destroy();
    }

    @Test
    public void aGuestWhoLeavesTheMicSeesHisSeatFree() throws Exception {
        State.User matchmaker = user("13900000031", "红娘阿秀", 2);
        ActivityController<LiveRoomActivity> room = enterWithMic(matchmaker, user("13900000032", "阿成", 1));
        // enterWithMic returns only the controller, so the room id is read back from RoomState.
        long roomId = RoomState.getChatId();
        TextView seat = room.get().findViewById(R.id.yd_liveroom_actor_male).findViewById(R.id.yd_liveroom_actor_item_nickname);
        apply(room);
        waitFor(() -> RoomState.getRoomMode() == 1);
        letOn(matchmaker, roomId);
        waitFor(() -> seat.isShown() && seat.getText().toString().contains("阿成"));
        assertEquals(2, RoomState.resolveRole());

        // 下麦, confirmed: the server frees the seat and his own room shows it empty.
        ShadowDialog.reset();
        apply(room);
        waitFor(() -> !seat.isShown());
        assertTrue(!seat.isShown());
        // Asks the server directly: the second entry of the room's users list has kugouId 0 once
        // his seat is freed.
        assertEquals(0, data(post("/cupid/room/getRoomInfo", "std_rid=" + roomId)).getAsJsonArray("users").get(1).getAsJsonObject().get("kugouId").getAsLong());
        assertEquals(0, RoomState.resolveRole());
        room.pause().stop().destroy();
    }
}
