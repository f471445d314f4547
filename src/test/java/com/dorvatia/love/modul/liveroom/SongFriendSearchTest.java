/*
 * One Robolectric test makes a male guest, first as a viewer and then seated on the mic, use the
 * song friend's search. As a viewer, tapping the search field only toasts. Once he is on the mic,
 * a new search dialog opens, in which an empty search shows no results or loading, typed words
 * bring hints, and a hint fills the field and lists results. The package-visible helpers row,
 * toast and onTheMic are also used by SongInviteTest. rows lays the list out at a fixed size and
 * collects its text views depth-first. highlighted compares colour spans with the keyword's
 * position.
 */
package com.dorvatia.love.modul.liveroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.common.widget.FXInputEditText;
import com.dorvatia.love.stubserver.State;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The song friend's search: only a guest on the mic may search; typing shows hints (song names
 * and singers holding the words), a hint searches, and the typed words are highlighted in the
 * hints and the results. A search with nothing typed asks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SongFriendSearchTest extends WithStandInServer {

    /** The text views that a list shows. */
    static List<TextView> rows(RecyclerView list) {
        // An exact 480 by 1600 measure and layout make the RecyclerView bind the rows that fit.
        // Rows past 1600 px are not in its tree, so they are not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return texts(list, new ArrayList<>());
    }

    /**
     * A TextView is collected and not descended into. An EditText is a TextView, so it is
     * collected too.
     */
    private static List<TextView> texts(View v, List<TextView> into) {
        if (v instanceof TextView) {
            into.add((TextView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), into);
            }
        }
        return into;
    }

    /**
     * The first text view, in depth-first order, whose text equals the given text exactly is
     * returned. Null means none, and the waits in this file and in SongInviteTest poll on that
     * null.
     */
    static TextView row(RecyclerView list, String text) {
        for (TextView t : rows(list)) {
            if (t.getText().toString().equals(text)) {
                return t;
            }
        }
        return null;
    }

    /** Whether the text's words are coloured exactly where the keyword stands. */
    private static boolean highlighted(TextView t, String keyword) {
        // Text without spans cannot be highlighted.
        if (!(t.getText() instanceof Spanned)) {
            return false;
        }
        Spanned s = (Spanned) t.getText();
        // indexOf is case-sensitive. For "Love Story" and "Lo", at is 0, so a span over [0, 2)
        // must exist. A missing keyword gives -1, which no span starts at, so the result is false.
        int at = s.toString().indexOf(keyword);
        for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
            if (s.getSpanStart(span) == at && s.getSpanEnd(span) == at + keyword.length()) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty string, not null, stands for no toast here, unlike UserCardTest.lastToast, so
     * comparisons with equals never need a null check.
     */
    static String toast() {
        return ShadowToast.getLatestToast() == null ? ""
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.fa_toast_message)).getText().toString();
    }

    /** The guest applies for the male seat and the matchmaker (on her phone) lets him on. */
    static void onTheMic(State.User matchmaker, State.User guest, long roomId) throws Exception {
        // The guest applies, the matchmaker lists applications for gender 1, and she approves one.
        // All three are posted straight to the server with the users' tokens.
        LiveRoomActivityTest.post("/cupid/room/applyIn", "token=" + guest.token + "&std_rid=" + roomId);
        String list = LiveRoomActivityTest.post("/cupid/room/queryRoomApplyList", "token=" + matchmaker.token
                + "&std_rid=" + roomId + "&userGender=1");
        // The first application in the list is taken, so this assumes the guest is the only male
        // applicant in the room.
        long applyId = JsonParser.parseString(list).getAsJsonObject().getAsJsonObject("data")
                .getAsJsonArray("applyList").get(0).getAsJsonObject().get("applyId").getAsLong();
        // verifyType 1 is the value used here to approve the application.
        LiveRoomActivityTest.post("/cupid/room/verifyApply", "token=" + matchmaker.token + "&applyId=" + applyId + "&verifyType=1");
    }

    @Test
    public void aGuestOnTheMicFindsSongsByHintsWithTheWordsHighlighted() throws Exception {
        State.User matchmaker = LiveRoomActivityTest.user("13800000051", "红娘小兰", 2);
        State.User guest = LiveRoomActivityTest.user("13800000052", "小钱", 1);
        long roomId = LiveRoomActivityTest.openRoom(matchmaker);
        ActivityController<LiveRoomActivity> room = LiveRoomActivityTest.enterAs(guest, roomId);
        LiveRoomActivityTest.waitFor(() -> RoomState.getAnchorActor() != null);
        room.get().findViewById(R.id.cp_liveroom_bottom_sing).performClick();
        // The sing button opens the hot panel, whose search field is tapped below.
        Dialog hot = ShadowDialog.getLatestDialog();

        // a viewer who is not on the mic may not search
        hot.findViewById(R.id.fa_search_edit).performClick();
        assertEquals("上麦嘉宾才可以申请唱歌哦", toast());
        // A refused search opens no dialog of its own, so the hot panel stays the latest.
        assertEquals(hot, ShadowDialog.getLatestDialog());

        onTheMic(matchmaker, guest, roomId);
        // The test waits for room mode 2 before tapping search again. The mode only changes once
        // the server has seated the guest.
        LiveRoomActivityTest.waitFor(() -> RoomState.getRoomMode() == 2);
        hot.findViewById(R.id.fa_search_edit).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        // Once the guest may search, the tap opens a separate search dialog on top of the hot
        // panel.
        assertNotSame(hot, search);
        // The search field is a wrapper, and the text is set on the EditText it holds.
        EditText edit = ((FXInputEditText) search.findViewById(R.id.fa_search_edit)).getEditText();
        RecyclerView hints = search.findViewById(R.id.song_friend_search_hint_recycler);
        RecyclerView results = search.findViewById(R.id.boss_team_search_recycler);

        // nothing typed: the search asks nothing and lists nothing
        search.findViewById(R.id.fa_search_btn).performClick();
        // Any request would answer asynchronously, so the test waits a full second before checking
        // that neither the results nor the loading view appeared.
        long end = System.currentTimeMillis() + 1000;
        LiveRoomActivityTest.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.fa_common_loading_layout).getVisibility());

        // typed in lower case: the hint keeps its own case, the typed letters are coloured
        edit.setText("lo");
        // Typing alone triggers the hints, with no tap on search.
        LiveRoomActivityTest.waitFor(() -> row(hints, "Love Story") != null);
        TextView hint = row(hints, "Love Story");
        assertTrue(highlighted(hint, "Lo"));

        // Tapping a hint copies its text into the field and runs the search. Results are matched
        // by song name and singer, and a song that does not match is not listed.
        hint.performClick();
        LiveRoomActivityTest.waitFor(() -> row(results, "Love Story") != null);
        assertEquals("Love Story", edit.getText().toString());
        assertTrue(row(results, "Taylor Swift") != null);
        assertTrue(row(results, "甜蜜蜜") == null);
        assertTrue(highlighted(row(results, "Love Story"), "Love Story"));
    }
}
