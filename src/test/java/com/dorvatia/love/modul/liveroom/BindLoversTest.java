/*
 * Opens a room as the matchmaker, seats a man and a woman, and enters it, using helpers shared
 * from LiveRoomActivityTest. openBindDialog clicks the man's seat picture, waits for his user card
 * to show 绑定情侣, clicks it, and returns the confirm button of the dialog fragment tagged
 * BindLoversDelegate. The first attempt checks that the button stays disabled. After both guests
 * post beckonings to each other, the matchmaker sees a toast, a second dialog's button turns
 * enabled, and clicking it binds them, which the test reads from the man's loverId on the server.
 */
package com.dorvatia.love.modul.liveroom;

import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.enterAs;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.openRoom;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.post;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.seat;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.user;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.waitFor;
import static com.dorvatia.love.modul.liveroom.SongFriendSearchTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.stubserver.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The matchmaker (this phone) binds her two guests as lovers from the man's card: refused while
 * they have not beckoned each other, done once they have.
 */
@RunWith(RobolectricTestRunner.class)
public class BindLoversTest extends WithStandInServer {

    /** She taps the man's picture on his seat, then 绑定情侣 on his card: the bind dialog's button. */
    private static View openBindDialog(ActivityController<LiveRoomActivity> room) throws Exception {
        // Clicking the avatar inside the male seat view opens the user card as a dialog.
        room.get().findViewById(R.id.yd_liveroom_actor_male).findViewById(R.id.yd_liveroom_actor_item_user_logo).performClick();
        // All three checks are needed: the dialog can exist before its bind button is inflated or
        // shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.cp_user_card_bound_lovers) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.cp_user_card_bound_lovers).isShown());
        TextView bind = ShadowDialog.getLatestDialog().findViewById(R.id.cp_user_card_bound_lovers);
        assertEquals("绑定情侣", bind.getText().toString());
        bind.performClick();
        // Idling lets the click's fragment transaction commit, so findFragmentByTag can find the
        // dialog.
        MainThread.idle();
        DialogFragment dialog = (DialogFragment) room.get().getSupportFragmentManager().findFragmentByTag("BindLoversDelegate");
        return dialog.getDialog().findViewById(R.id.cp_bind_lovers_btn);
    }

    @Test
    public void guestsWhoBeckonedEachOtherAreBoundAsLovers() throws Exception {
        State.User matchmaker = user("13300000001", "红娘小琴", 2);
        State.User man = user("13300000002", "阿龙", 1);
        State.User woman = user("13300000003", "小雪", 2);
        long roomId = openRoom(matchmaker);
        seat(matchmaker, man, roomId);
        seat(matchmaker, woman, roomId);
        ActivityController<LiveRoomActivity> room = enterAs(matchmaker, roomId);
        TextView maleSeat = room.get().findViewById(R.id.yd_liveroom_actor_male).findViewById(R.id.yd_liveroom_actor_item_nickname);
        // Each condition is room data filled in after entering, so the card is only opened once
        // all three are in.
        waitFor(() -> RoomState.resolveRole() == 1 && maleSeat.isShown() && RoomState.getGuestUid() == woman.id);

        // Not yet: they have not beckoned each other, so the dialog's button stays off.
        View confirm = openBindDialog(room);
        // Two seconds give any enabling reply time to arrive, so a button that is still disabled
        // means refused, not merely not yet loaded.
        long settled = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertFalse(confirm.isEnabled());
        ((DialogFragment) room.get().getSupportFragmentManager().findFragmentByTag("BindLoversDelegate")).dismiss();
        MainThread.idle();

        // They beckon each other on their phones; she hears that they may be bound.
        post("/cupid/room/beckoning", "token=" + man.token + "&roomId=" + roomId + "&beckoningId=" + woman.id);
        post("/cupid/room/beckoning", "token=" + woman.token + "&roomId=" + roomId + "&beckoningId=" + man.id);
        waitFor(() -> toast().contains("可以绑定为情侣"));
        assertTrue(toast(), toast().contains("可以绑定为情侣"));

        View enabled = openBindDialog(room);
        waitFor(enabled::isEnabled);
        enabled.performClick();
        waitFor(() -> "绑定成功".equals(toast()));
        assertEquals("绑定成功", toast());
        // man.extra is the server's record of the man, so this checks that the bind reached the
        // server, not only the toast.
        assertEquals(woman.id, man.extra.get("loverId"));
        // Takes the activity through pause, stop and destroy, so it ends its lifecycle before the
        // next test.
        room.pause().stop().destroy();
    }
}
