/*
 * Three Robolectric tests exercise the user card shown in a live room. A viewer reports the
 * matchmaker from her card, after a card for an unknown user is shown to do nothing. The
 * matchmaker invites a viewer into her group from his card. A friend who has joined her group sees
 * that on her card and sends her a gift. The cards are opened by tapping a seat's picture, or by
 * handing the activity a message with what 1000036 and a user id. lastToast is shared with
 * RoomViewersInviteTest.
 */
package com.dorvatia.love.modul.liveroom;

import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.enterAs;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.openRoom;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.post;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.user;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.modul.liveroom.gift.dialog.GiftStoreDialog;
import com.dorvatia.love.stubserver.MainFrameHandler;
import com.dorvatia.love.stubserver.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A viewer opens the matchmaker's card from her seat and reports her; a card of a user the
 * server does not know shows nothing to act on. The matchmaker invites a viewer into her group
 * from his card. A friend in her group sees so on her card and sends her a gift from it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCardTest extends WithStandInServer {


    /** The text of the latest toast (the app's toasts carry their own view). */
    static String lastToast() {
        // Null means no toast yet, which lets a wait such as the one in RoomViewersInviteTest
        // detect a toast whose text is empty.
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.fa_toast_message)).getText().toString();
    }

    @Test
    public void aViewerReportsTheMatchmakerFromHerCard() throws Exception {
        State.User matchmaker = user("13200000001", "红娘小燕", 2);
        State.User viewer = user("13200000002", "小杰", 1);
        long roomId = openRoom(matchmaker);
        ActivityController<LiveRoomActivity> room = enterAs(viewer, roomId);
        View seat = room.get().findViewById(R.id.yd_liveroom_actor_match_maker);
        // The seat's nickname is filled from the server, so tapping its picture before then could
        // open no card.
        waitFor(() -> ((TextView) seat.findViewById(R.id.yd_liveroom_actor_item_nickname)).getText().toString().contains("红娘小燕"));

        // A card of nobody: nothing on it acts (no report is asked).
        while (shadowOf(room.get()).getNextStartedActivity() != null) {
            // what the room opened before
        }
        // The loop above drains the activities already started by the room, so the check below
        // sees only what this card does. The id is boxed to Long, as viewer.id is in the invite
        // test.
        room.get().handleMessage(Message.obtain(null, 1000036, 999_999L));
        // No view signals that a card for an unknown user has finished loading, so the test just
        // waits two seconds.
        long settled = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > settled);
        Dialog card = ShadowDialog.getLatestDialog();
        card.findViewById(R.id.cp_user_card_report).performClick();
        MainThread.idle();
        // The report tap opens no confirm dialog and starts no activity, so the card is still the
        // latest dialog.
        assertSame(card, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(room.get()).getNextStartedActivity());
        card.dismiss();

        // Her card, from her picture on her seat; then 举报, and confirm.
        seat.findViewById(R.id.yd_liveroom_actor_item_user_logo).performClick();
        // The card counts as loaded only once its report control is shown and its nickname holds
        // the matchmaker's name.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.cp_user_card_report) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.cp_user_card_report).isShown()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cp_user_card_nickname)).getText().toString().contains("红娘小燕"));
        ShadowDialog.getLatestDialog().findViewById(R.id.cp_user_card_report).performClick();
        MainThread.idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // button1 is the positive button of the confirm dialog.
        confirm.findViewById(android.R.id.button1).performClick();
        MainThread.idle();
        Intent report = shadowOf(room.get()).getNextStartedActivity();
        assertNotNull(report);
        // The report screen is started with a data URI whose kugouId query parameter is the
        // reported user's id.
        assertEquals(String.valueOf(matchmaker.id), report.getData().getQueryParameter("kugouId"));
        room.pause().stop().destroy();
    }

    @Test
    public void theMatchmakerInvitesAViewerIntoHerGroup() throws Exception {
        State.User matchmaker = user("13200000011", "红娘小芳", 2);
        State.User viewer = user("13200000012", "小强", 1);
        long roomId = openRoom(matchmaker);
        // Posting getRoomInfo with the viewer's token makes him present in the room, so the server
        // knows him when his card loads.
        LiveRoomActivityTest.post("/cupid/room/getRoomInfo", "token=" + viewer.token + "&std_rid=" + roomId);
        ActivityController<LiveRoomActivity> room = enterAs(matchmaker, roomId);
        waitFor(() -> ((TextView) room.get().findViewById(R.id.yd_liveroom_actor_match_maker)
                .findViewById(R.id.yd_liveroom_actor_item_nickname)).getText().toString().contains("红娘小芳"));

        room.get().handleMessage(Message.obtain(null, 1000036, viewer.id));
        // The card first appears without the server's answer, so the test waits until the group
        // button reads 邀请加群.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.cp_user_card_invite_group) != null
                && "邀请加群".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cp_user_card_invite_group)).getText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.cp_user_card_invite_group).performClick();
        waitFor(() -> "邀请成功".equals(lastToast()));
        assertEquals("邀请成功", lastToast());
        room.pause().stop().destroy();
    }

    @Test
    public void herFriendInHerGroupSendsTheMatchmakerAGiftFromHerCard() throws Exception {
        State.User matchmaker = user("13200000003", "红娘小月", 2);
        State.User viewer = user("13200000004", "小峰", 1);
        // Five coins allow one gift; the check below expects exactly one coin spent.
        viewer.coin = 5;
        // Being friends makes the card read 去聊天, and joining her group makes it read 进群, as the
        // waits and asserts below check.
        server.area(MainFrameHandler.class).addFriends(viewer.id, matchmaker.id);
        post("/sns/group/join", "token=" + viewer.token + "&masterId=" + matchmaker.id);
        ActivityController<LiveRoomActivity> room = enterAs(viewer, openRoom(matchmaker));
        View seat = room.get().findViewById(R.id.yd_liveroom_actor_match_maker);
        waitFor(() -> ((TextView) seat.findViewById(R.id.yd_liveroom_actor_item_nickname)).getText().toString().contains("红娘小月"));

        // Her card: 去聊天 (a friend), 进群 (in her group) and 送礼.
        seat.findViewById(R.id.yd_liveroom_actor_item_user_logo).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.cp_user_card_add_friend_title) != null
                && "去聊天".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cp_user_card_add_friend_title)).getText().toString()));
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("进群", ((TextView) card.findViewById(R.id.cp_user_card_invite_group)).getText().toString());
        View gift = card.findViewById(R.id.cp_user_card_send_gift);
        // isShown needs every ancestor visible, so the gift button must sit outside
        // cp_user_card_send_gift_layout, which stays hidden.
        assertTrue(gift.isShown() && !card.findViewById(R.id.cp_user_card_send_gift_layout).isShown());

        // 送礼: the gift panel opens for her, and the gift sent (玫瑰, 1 coin) is hers.
        gift.performClick();
        // The gift panel counts as open only when it is a new dialog with a receiver name and
        // GiftStoreDialog has set its gift tab.
        waitFor(() -> ShadowDialog.getLatestDialog() != card && ShadowDialog.getLatestDialog().findViewById(R.id.cp_gift_receiver_name_tv) != null
                && GiftStoreDialog.giftTabGift != null);
        Dialog panel = ShadowDialog.getLatestDialog();
        assertEquals("红娘小月", ((TextView) panel.findViewById(R.id.cp_gift_receiver_name_tv)).getText().toString());
        panel.findViewById(R.id.fa_send_gift_btn).performClick();
        // The server deducts coins from the same State.User object the test holds, so polling its
        // field sees the spend.
        waitFor(() -> viewer.coin == 4);
        assertEquals(4, viewer.coin);
        room.pause().stop().destroy();
    }
}
