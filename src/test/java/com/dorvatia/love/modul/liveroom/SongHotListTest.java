/*
 * One Robolectric test enters a room as a plain viewer and taps the sing button. It waits for a
 * known song in the panel's list, then checks that the panel shows, that two known songs and a
 * singer are listed, and that a length is shown in minutes and seconds. texts and rows work like
 * SongFriendSearchTest's helpers but collect strings.
 */
package com.dorvatia.love.modul.liveroom;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.stubserver.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The song friend's hot list: the room's sing button opens the panel, which lists the songs the
 * server offers, with their singers and lengths.
 */
@RunWith(RobolectricTestRunner.class)
public class SongHotListTest extends WithStandInServer {

    /**
     * Depth-first, each TextView's text is added and not descended into, so rows keep the order of
     * the view tree.
     */
    private static List<String> texts(View v, List<String> into) {
        if (v instanceof TextView) {
            into.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), into);
            }
        }
        return into;
    }

    /**
     * Each call measures and lays the list out again at 480 by 1600. Polling rows in a wait
     * therefore binds rows that arrived since the last poll.
     */
    private static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return texts(list, new ArrayList<>());
    }

    @Test
    public void theSingButtonShowsTheHotSongs() throws Exception {
        State.User matchmaker = LiveRoomActivityTest.user("13800000041", "红娘小芳", 2);
        State.User viewer = LiveRoomActivityTest.user("13800000042", "小孙", 1);
        long roomId = LiveRoomActivityTest.openRoom(matchmaker);
        ActivityController<LiveRoomActivity> room = LiveRoomActivityTest.enterAs(viewer, roomId);
        // The panel is opened only after the room knows its anchor.
        LiveRoomActivityTest.waitFor(() -> RoomState.getAnchorActor() != null);

        // Opening the panel needs no seat on the mic, since this viewer has only entered the room.
        room.get().findViewById(R.id.cp_liveroom_bottom_sing).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        RecyclerView list = panel.findViewById(R.id.boss_team_search_recycler);
        // The song list arrives from the server after the panel opens, so the test polls until it
        // is listed.
        LiveRoomActivityTest.waitFor(() -> rows(list).contains("月亮代表我的心"));

        List<String> shown = rows(list);
        // Each assertion prints the shown texts on failure, so a wrong list can be read from the
        // message.
        assertTrue(shown.toString(), panel.isShowing());
        assertTrue(shown.toString(), shown.contains("月亮代表我的心") && shown.contains("甜蜜蜜"));
        // The singer is its own text row, separate from the song name.
        assertTrue(shown.toString(), shown.contains("邓丽君"));
        // its length (210 s)
        assertTrue(shown.toString(), shown.contains("03:30"));
    }
}
