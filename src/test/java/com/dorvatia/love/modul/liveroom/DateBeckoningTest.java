package com.dorvatia.love.modul.liveroom;

import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.code;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.enterAs;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.openRoom;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.post;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.seat;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.texts;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.user;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.stubserver.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;


/**
 * The date of the two guests: the man (this phone) reads the date's topics, beckons the woman, she beckons him back, and
 * the room shows that they like each other (the date's phase 4, whose countdown then runs); then their hands join (phase 5).
 */
@RunWith(RobolectricTestRunner.class)
public class DateBeckoningTest extends WithStandInServer {

    /** The shown view of that id under v, if any. */
    private static View shown(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void twoGuestsBeckonEachOther() throws Exception {
        State.User matchmaker = user("13700000001", "红娘小雅", 2);
        State.User man = user("13700000002", "阿伟", 1);
        State.User woman = user("13700000003", "小静", 2);
        long roomId = openRoom(matchmaker);
        seat(matchmaker, woman, roomId);
        seat(matchmaker, man, roomId);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        ActivityController<LiveRoomActivity> room = enterAs(man, roomId);
        View womanSeat = room.get().findViewById(R.id.yd_liveroom_actor_female);
        View beckon = womanSeat.findViewById(R.id.cp_live_beckoning_layout);
        waitFor(() -> RoomState.resolveRole() == 2 && beckon.isShown());
        assertTrue(beckon.isShown() && beckon.isClickable());
        // only the other guest's seat offers it, not the matchmaker's
        assertFalse(room.get().findViewById(R.id.yd_liveroom_actor_match_maker).findViewById(R.id.cp_live_beckoning_layout).isShown());

        // The date's topics (the room's config): he opens them from the date's bar.
        waitFor(() -> shown(room.get().getWindow().getDecorView(), R.id.cp_live_topic_context) != null);
        shown(room.get().getWindow().getDecorView(), R.id.cp_live_topic_context).performClick();
        MainThread.idle();
        View topics = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitFor(() -> texts(topics).contains("聊聊各自的兴趣爱好"));
        assertTrue(texts(topics).toString(), texts(topics).contains("聊聊各自的兴趣爱好"));
        ShadowDialog.getLatestDialog().dismiss();

        // He beckons her, and confirms.
        beckon.performClick();
        MainThread.idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(android.R.id.button1).performClick();
        waitFor(() -> !beckon.isClickable());
        assertFalse(beckon.isClickable());

        // She may beckon only the other guest, not the matchmaker; then she beckons him.
        assertEquals(100003, code(post("/cupid/room/beckoning", "token=" + woman.token + "&roomId=" + roomId + "&beckoningId=" + matchmaker.id)));
        post("/cupid/room/beckoning", "token=" + woman.token + "&roomId=" + roomId + "&beckoningId=" + man.id);
        TextView status = room.get().findViewById(R.id.cp_live_guest_exchange_status);
        waitFor(() -> status.isShown() && status.getText().length() > 0 && !status.getText().toString().equals(room.get().getString(R.string.cp_live_date_status_ing_text)));
        assertTrue(status.getText().toString(), status.isShown() && !status.getText().toString().equals(room.get().getString(R.string.cp_live_date_status_ing_text)));

        // The countdown ends on the matchmaker's phone, which joins their hands: the room shows the hand success of both.
        post("/cupid/room/beckoning/success", "token=" + matchmaker.token + "&roomId=" + roomId + "&maleKugouId=" + man.id + "&femaleKugouId=" + woman.id);
        View handSucc = room.get().findViewById(R.id.cp_live_hand_succ_layout);
        waitFor(handSucc::isShown);
        assertTrue(texts(handSucc).toString(), texts(handSucc).containsAll(Arrays.asList("阿伟", "小静")));
        // The status says so, and the countdown of phase 4 neither overwrites it nor ends in phase 4's text.
        String handSuccText = room.get().getString(R.string.cp_live_date_status_hand_succ_text);
        waitFor(() -> status.getText().toString().equals(handSuccText));
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> !status.getText().toString().equals(handSuccText) || System.currentTimeMillis() > end);
        assertEquals(handSuccText, status.getText().toString());

        room.pause().stop().destroy();
    }
}
