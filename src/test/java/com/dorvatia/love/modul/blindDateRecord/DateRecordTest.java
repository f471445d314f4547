/*
 * Builds users and blind dates directly in the test server's state, logs in as a guest or a
 * matchmaker, and reads the record screens for row texts. The first test checks that each role
 * sees only its own dates with the right peers and result labels. The second loads 32 dates to
 * exercise paging: 30 arrive on opening, scrolling to the end appends the other two in one
 * insertion, and the date with no female guest shows her seat empty. Finding views, waiting and
 * logging in come from BlackListTest.
 */
package com.dorvatia.love.modul.blindDateRecord;

import static com.dorvatia.love.modul.me.ui.BlackListTest.logIn;
import static com.dorvatia.love.modul.me.ui.BlackListTest.find;
import static com.dorvatia.love.modul.me.ui.BlackListTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.stubserver.MainFrameHandler;
import com.dorvatia.love.stubserver.State;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * Blind date records: a guest sees the dates they sat in (the other guest, the matchmaker, the
 * result), not the others' dates; the matchmaker sees both guests of the dates they led.
 */
@RunWith(RobolectricTestRunner.class)
public class DateRecordTest extends WithStandInServer {

    @Test
    public void guestsAndMatchmakersSeeTheirOwnDates() throws Exception {
        State.User zhao;
        State.User me;
        State.User han;
        State.User other;
        // User creation holds the state's lock, the same monitor the other helpers take around
        // server.state.
        synchronized (server.state) {
            zhao = server.state.newUser("13800000041", "Zhao");
            me = server.state.newUser("13800000042", "Jun");
            han = server.state.newUser("13800000043", "Han");
            other = server.state.newUser("13800000044", "Ping");
        }
        MainFrameHandler area = server.area(MainFrameHandler.class);
        // Both dates are led by Zhao and share Han in the fourth seat; only the third seat and the
        // result code differ, so a row naming Ping or the second result label can only come from
        // the second date.
        area.addDate(900001, zhao.id, me.id, han.id, 5);
        area.addDate(900002, zhao.id, other.id, han.id, 4);

        logIn(server.state, me);
        BlindDateRecordActivity guest = Robolectric.buildActivity(BlindDateRecordActivity.class).setup().get();
        final View mine = guest.getWindow().getDecorView();
        // The list is filled by a server request after setup returns, so the test waits for the
        // first name to appear.
        waitFor(() -> find(mine, "Han") != null);
        assertNotNull(find(mine, "Han"));
        assertNotNull(find(mine, "红娘 Zhao"));
        assertNotNull(find(mine, "牵手成功"));
        // The second date's guest and result label must be absent: a guest's list holds only the
        // dates they sat in.
        assertNull(find(mine, "Ping"));
        assertNull(find(mine, "互相心动"));

        logIn(server.state, zhao);
        MatchMakingRecordActivity matchmaker = Robolectric.buildActivity(MatchMakingRecordActivity.class).setup().get();
        final View led = matchmaker.getWindow().getDecorView();
        // Both dates Zhao led must be listed, so both third-seat guests must be found.
        waitFor(() -> find(led, "Ping") != null && find(led, "Jun") != null);
        assertNotNull(find(led, "Ping"));
        assertNotNull(find(led, "Jun"));
        assertNotNull(find(led, "互相心动"));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageOfDates() throws Exception {
        State.User zhao;
        State.User jun;
        synchronized (server.state) {
            zhao = server.state.newUser("13800000051", "Zhao");
            jun = server.state.newUser("13800000052", "Jun");
        }
        MainFrameHandler area = server.area(MainFrameHandler.class);
        // 32 dates exceed the first page of 30, leaving 2 for the next; phone suffixes step by 2
        // from 1001, so each woman gets her own number, and date 0 gets 0 instead of her id, an
        // empty seat.
        for (int i = 0; i < 32; i++) {
            State.User female;
            synchronized (server.state) {
                female = server.state.newUser("1390000" + (1001 + 2 * i), "F" + i);
            }
            area.addDate(910000 + i, zhao.id, jun.id, i == 0 ? 0 : female.id, 5);
        }

        logIn(server.state, zhao);
        MatchMakingRecordActivity matchmaker = Robolectric.buildActivity(MatchMakingRecordActivity.class).setup().get();
        final RecyclerView led = matchmaker.findViewById(R.id.fa_recyclerview);
        // Exactly one insertion of 2 rows at position 30 is expected, so the next page is
        // appended, not reloaded.
        assertEquals(Arrays.asList("30+2"), insertedOnScrollToEnd(led, 30, 32));
        // The oldest date, last in the list, has no female guest: its reused row shows her seat empty.
        View seat = lastRow(led);
        assertEquals("", ((TextView) seat.findViewById(R.id.cp_female_guest_nickname)).getText().toString());
        // isShown is also false when an ancestor is hidden, so either way of hiding the age
        // passes.
        assertFalse(seat.findViewById(R.id.cp_female_guest_age).isShown());

        logIn(server.state, jun);
        BlindDateRecordActivity guest = Robolectric.buildActivity(BlindDateRecordActivity.class).setup().get();
        final RecyclerView own = guest.findViewById(R.id.fa_recyclerview);
        assertEquals(Arrays.asList("30+2"), insertedOnScrollToEnd(own, 30, 32));
        // In jun's own list the same date shows the other guest's seat empty.
        assertEquals("", ((TextView) lastRow(own).findViewById(R.id.cp_guest_nickname)).getText().toString());
    }

    /** Scrolls a list to its last row and gives that row's view. */
    private static View lastRow(final RecyclerView list) throws Exception {
        // The holder for the last position exists only after the scroll's layout pass, hence the
        // wait before reading it.
        final int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        waitFor(() -> list.findViewHolderForAdapterPosition(last) != null);
        return list.findViewHolderForAdapterPosition(last).itemView;
    }

    /** Scrolls a list of loaded rows to its end, which loads the rest up to total, and gives the ranges reported inserted. */
    public static List<String> insertedOnScrollToEnd(final RecyclerView list, int loaded, int total) throws Exception {
        // The observer is registered only once the first page is in, so the first load's
        // insertions are not recorded.
        waitFor(() -> list.getAdapter().getItemCount() == loaded);
        final List<String> inserted = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart + "+" + itemCount);
            }
        });
        // Scrolling to the last loaded row triggers the load of the rest; the wait then covers the
        // request and the insertion.
        list.smoothScrollToPosition(loaded - 1);
        waitFor(() -> list.getAdapter().getItemCount() == total);
        assertEquals(total, list.getAdapter().getItemCount());
        // Each entry reads start+count, e.g. 30+2 for two rows appended after thirty.
        return inserted;
    }
}
