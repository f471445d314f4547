package com.dorvatia.love.modul.liveroom;

import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.enterAs;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.openRoom;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.post;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.user;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.waitFor;
import static com.dorvatia.love.modul.liveroom.SongFriendSearchTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.dorvatia.love.MainThread;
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
 * The room's title shows the matchmaker's group members; a viewer joins her group from her seat
 * (after first cancelling), and the join button goes.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterGroupTest extends WithStandInServer {

    /**
     * Posts the user's token and the master's id and reads the answer's "data" field as an int;
     * the test expects 0 before a join and 1 after.
     */
    private static int inGroup(State.User u, State.User master) throws Exception {
        return JsonParser.parseString(post("/sns/group/isjoin", "token=" + u.token + "&masterId=" + master.id))
                .getAsJsonObject().get("data").getAsInt();
    }

    @Test
    public void aViewerJoinsTheMatchmakersGroup() throws Exception {
        State.User matchmaker = user("12900000001", "红娘小霞", 2);
        State.User viewer = user("12900000002", "小川", 1);
        long roomId = openRoom(matchmaker);
        ActivityController<LiveRoomActivity> room = enterAs(viewer, roomId);
        View first = room.get().findViewById(R.id.cp_title_active_first);
        View second = room.get().findViewById(R.id.cp_title_active_second);
        waitFor(() -> first.isShown());
        // Only the first title slot shows here; the second stays hidden.
        assertTrue(first.isShown() && !second.isShown());

        View join = room.get().findViewById(R.id.yd_liveroom_actor_match_maker).findViewById(R.id.yd_liveroom_actor_item_follow);
        waitFor(join::isShown);
        join.performClick();
        MainThread.idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.cp_enter_group_cancel).performClick();
        // The check runs right after the click, with no wait, so cancelling must send no join at
        // all.
        assertEquals(0, inGroup(viewer, matchmaker));

        // The button is still there after cancelling, so the same view can open the dialog again.
        join.performClick();
        MainThread.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.cp_enter_group_sure).performClick();
        // Waiting for the toast gives the join time to reach the server before membership is
        // checked.
        waitFor(() -> "加群成功".equals(toast()));
        assertEquals("加群成功", toast());
        assertEquals(1, inGroup(viewer, matchmaker));
        waitFor(() -> !join.isShown());
        assertTrue(!join.isShown());
        // Tears the activity down so the room does not carry over into other tests.
        room.pause().stop().destroy();
    }
}
