/*
 * Covers a matchmaker inviting a male viewer. In one test her room screen sends the invites from
 * his user card. In the other two the viewer's app receives them, either from the main frame or
 * while already in the room. invitesOf opens a WebSocket as the viewer and collects the log id of
 * each invite pushed to it, and the first test refuses and accepts by posting those ids straight
 * to the server. inviteDialog posts an invite as the matchmaker and builds the
 * InviteJoinDialogActivity the app starts for it. pricedRoom and assertSeated set and check a
 * 10-coin mic price against a 50-coin balance. The first and third tests refuse one invite, expect
 * accepting its log id to answer 100003, and then seat the viewer from the next invite.
 */
package com.dorvatia.love.modul.liveroom;

import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.code;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.enterAs;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.onMainFrame;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.openRoom;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.post;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.user;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Message;
import android.widget.TextView;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.modul.me.InviteJoinDialogActivity;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.stubserver.State;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The matchmaker (this phone) invites a viewer from his user card; the viewer's phone hears of
 * the invite, refuses it, is invited again and accepts: the matchmaker sees him on the male seat.
 */
@RunWith(RobolectricTestRunner.class)
public class BlindDateInviteTest extends WithStandInServer {

    /** The invites (their log ids) that reach a user's phone over the push socket. */
    private static List<Long> invitesOf(State.User u) throws Exception {
        // A copy-on-write list, because the socket's thread adds to it while the test thread reads
        // its size and elements.
        List<Long> logIds = new CopyOnWriteArrayList<>();
        // Connects with the user's id and token in the query, so only pushes meant for that user
        // are collected.
        WebSocketClient phone = new WebSocketClient(new URI("ws://online.example:1028/mobile?uid=" + u.id + "&token=" + u.token)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String text) {
                JsonObject m = JsonParser.parseString(text).getAsJsonObject();
                if (m.get("_t").getAsInt() != 2) {
                    return;
                }
                // Each item nests JSON inside strings: m is a JSON string whose message.data is
                // again a JSON string, so three parses reach the command.
                for (var item : m.getAsJsonArray("messages")) {
                    JsonObject pushed = JsonParser.parseString(item.getAsJsonObject().get("m").getAsString()).getAsJsonObject();
                    JsonObject command = JsonParser.parseString(pushed.getAsJsonObject("message").get("data").getAsString()).getAsJsonObject();
                    // Only commands with cmd 1007 are kept, and the log id is read from their
                    // content object.
                    if (command.get("cmd").getAsInt() == 1007) {
                        logIds.add(command.getAsJsonObject("content").get("logId").getAsLong());
                    }
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        // connectBlocking waits for the handshake; the list is returned empty and fills as pushes
        // arrive, so callers poll it.
        assertTrue(phone.connectBlocking());
        return logIds;
    }

    /** The matchmaker taps the user's name (as in the room's chat), then 邀请相亲 on his card. */
    private static TextView invite(ActivityController<LiveRoomActivity> room, State.User u) throws Exception {
        // Message 1000036, carrying the user id as its obj, is handed straight to the room's
        // handleMessage on the test thread, without going through the chat list's views.
        room.get().handleMessage(Message.obtain(null, 1000036, u.id));
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.cp_user_card_invite_blind) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.cp_user_card_invite_blind).isShown());
        TextView button = ShadowDialog.getLatestDialog().findViewById(R.id.cp_user_card_invite_blind);
        button.performClick();
        // Waiting until the button is no longer clickable gives the invite request time to
        // complete before the caller checks its text.
        waitFor(() -> !button.isClickable());
        return button;
    }

    @Test
    public void anInvitedViewerRefusesThenAcceptsAndSitsOnTheSeat() throws Exception {
        State.User matchmaker = user("13400000001", "红娘小慧", 2);
        State.User viewer = user("13400000002", "阿峰", 1);
        long roomId = openRoom(matchmaker);
        ActivityController<LiveRoomActivity> room = enterAs(matchmaker, roomId);
        waitFor(() -> RoomState.resolveRole() == 1);
        post("/cupid/room/getRoomInfo", "token=" + viewer.token + "&std_rid=" + roomId);
        // The socket is opened before the first invite, so no push is missed.
        List<Long> invites = invitesOf(viewer);

        TextView button = invite(room, viewer);
        assertEquals("已邀请", button.getText().toString());
        waitFor(() -> !invites.isEmpty());
        // The first invite's log id; the second invite is read later as get(1).
        long first = invites.get(0);
        // He refuses; the refused invite no longer seats him.
        post("/cupid/room/inviteLog/cancel", "token=" + viewer.token + "&std_rid=" + roomId + "&logId=" + first);
        // The accept is made with the refused log id, and the server is expected to answer 100003
        // instead of seating him.
        assertEquals(100003, code(post("/cupid/room/acceptBlindDateInvite", "token=" + viewer.token + "&std_rid=" + roomId + "&logId=" + first)));

        // The card left over from the first invite is dismissed, so invite() waits for a newly
        // opened card.
        ShadowDialog.getLatestDialog().dismiss();
        MainThread.idle();
        invite(room, viewer);
        waitFor(() -> invites.size() > 1);
        // Accepting the second invite's log id as the viewer is what should make the matchmaker's
        // room show him on the male seat.
        post("/cupid/room/acceptBlindDateInvite", "token=" + viewer.token + "&std_rid=" + roomId + "&logId=" + invites.get(1));
        TextView seat = room.get().findViewById(R.id.yd_liveroom_actor_male).findViewById(R.id.yd_liveroom_actor_item_nickname);
        waitFor(() -> seat.isShown() && seat.getText().toString().contains("阿峰"));
        assertTrue(seat.getText().toString(), seat.isShown() && seat.getText().toString().contains("阿峰"));
        assertFalse(room.get().isFinishing());
        room.pause().stop().destroy();
    }
    /** The matchmaker invites u (on her phone); u's app opens its invite dialog (IM command 1007). */
    private static InviteJoinDialogActivity inviteDialog(State.User matchmaker, State.User u, long roomId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // screens started before (an earlier invite's dialog) are not this invite's
        while (shadowOf(app).getNextStartedActivity() != null) {
            MainThread.idle();
        }
        post("/cupid/room/inviteBlindDate", "token=" + matchmaker.token + "&std_rid=" + roomId + "&guestKugouId=" + u.id);
        Intent[] dialog = new Intent[1];
        // Intents for other screens are taken off the queue and dropped until the dialog's intent
        // appears.
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(InviteJoinDialogActivity.class.getName())) {
                dialog[0] = next;
            }
            return dialog[0] != null;
        });
        // The recorded intent is built into a real activity, so its buttons can be clicked.
        return Robolectric.buildActivity(InviteJoinDialogActivity.class, dialog[0]).setup().get();
    }

    /** The matchmaker's room, its mic at 10 coins; the viewer has 50 and lets the app use camera and mic. */
    private static long pricedRoom(State.User matchmaker, State.User viewer) throws Exception {
        // 50 coins against a 10-coin mic, so assertSeated expects 40 afterwards.
        viewer.coin = 50;
        long roomId = openRoom(matchmaker);
        post("/cupid/room/setRoomMicCoin", "token=" + matchmaker.token + "&std_rid=" + roomId + "&micCoin=10");
        // Camera and mic permissions are granted beforehand, so joining a seat does not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        return roomId;
    }

    /** The viewer shows on the male seat, the mic's 10 coins paid. */
    private static void assertSeated(ActivityController<LiveRoomActivity> room, State.User viewer) throws Exception {
        TextView seat = room.get().findViewById(R.id.yd_liveroom_actor_male).findViewById(R.id.yd_liveroom_actor_item_nickname);
        waitFor(() -> seat.isShown() && seat.getText().toString().contains(viewer.nickName));
        assertTrue(seat.getText().toString(), seat.isShown() && seat.getText().toString().contains(viewer.nickName));
        // 50 minus the 10-coin mic price.
        assertEquals(40, viewer.coin);
    }

    @Test
    public void aViewerOnTheMainFrameJoinsFromTheInviteAndTheRoomSeatsHimAtItsPrice() throws Exception {
        State.User matchmaker = user("13400000021", "红娘小芳", 2);
        State.User viewer = user("13400000022", "阿亮", 1);
        long roomId = pricedRoom(matchmaker, viewer);
        // The viewer starts on the main frame, not in the room, so 加入 has to open the room.
        onMainFrame(viewer);
        UserSession.setUserType(viewer.sex); // as the app's log-in sets it

        // 加入 opens the room; once entered, its invite panel offers the invite at the room's price
        inviteDialog(matchmaker, viewer, roomId).findViewById(R.id.cp_invite_accept_btn).performClick();
        // The room is built from the intent that 加入 started.
        ActivityController<LiveRoomActivity> room = Robolectric.buildActivity(LiveRoomActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.cp_invite_join_accept) != null);
        TextView price = ShadowDialog.getLatestDialog().findViewById(R.id.cp_invite_join_accept_price);
        // The shown price is the 10 set with setRoomMicCoin in pricedRoom.
        assertEquals("10", price.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.cp_invite_join_accept).performClick();
        assertSeated(room, viewer);
        room.pause().stop().destroy();
    }

    @Test
    public void aViewerInTheRoomRefusesAnInviteThenJoinsTheSeatFromTheNext() throws Exception {
        State.User matchmaker = user("13400000011", "红娘小兰", 2);
        State.User viewer = user("13400000012", "阿强", 1);
        long roomId = pricedRoom(matchmaker, viewer);
        ActivityController<LiveRoomActivity> room = enterAs(viewer, roomId);
        // Waits until the room has loaded its anchor, so the room screen is ready when the invite
        // arrives.
        waitFor(() -> RoomState.getAnchorActor() != null);

        // 拒绝: the server drops the invite, which then no longer seats him
        InviteJoinDialogActivity first = inviteDialog(matchmaker, viewer, roomId);
        // The refused invite's log id is read from the serialized message in the dialog's intent.
        long refused = ((com.dorvatia.love.modul.liveroom.immessage.OutSideInviteJoinMsg)
                first.getIntent().getSerializableExtra("KEY_INVITE_JOIN_MSG")).getLogId();
        first.findViewById(R.id.cp_invite_refuse_btn).performClick();
        // Two seconds for the refusal sent by the button to reach the server before the accept is
        // tried.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
        // Accepting the refused log id must answer 100003, as in the first test.
        assertEquals(100003, code(post("/cupid/room/acceptBlindDateInvite", "token=" + viewer.token + "&std_rid=" + roomId + "&logId=" + refused)));

        // 加入 on the next: the room already open takes it; its invite panel shows the price and seats him
        inviteDialog(matchmaker, viewer, roomId).findViewById(R.id.cp_invite_accept_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.cp_invite_join_accept) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.cp_invite_join_accept).performClick();
        assertSeated(room, viewer);
        room.pause().stop().destroy();
    }
}
