/*
 * Checks the visitor screen against visits recorded in the server's main-frame area with addVisit;
 * rows are found by nickname with find(). One test long-presses a row and picks the first menu
 * action. That visit must then be gone from the server and from the list, while the other visit
 * stays. The second test records 21 visits and checks what scrolling to the end inserts after the
 * first page of 20.
 */
package com.dorvatia.love.modul.lookme;

import static com.dorvatia.love.modul.blindDateRecord.DateRecordTest.insertedOnScrollToEnd;
import static com.dorvatia.love.modul.me.ui.BlackListTest.find;
import static com.dorvatia.love.modul.me.ui.BlackListTest.logIn;
import static com.dorvatia.love.modul.me.ui.BlackListTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.stubserver.MainFrameHandler;
import com.dorvatia.love.stubserver.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

/**
 * Who looked at me: the visitors come from the server, the latest first; a long press on one
 * opens the menu, whose delete removes that visitor on the server and from the list. Scrolled to
 * its end, the list adds the next page below.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorListTest extends WithStandInServer {

    @Test
    public void aVisitorIsDeletedFromTheLongPressMenu() throws Exception {
        MainFrameHandler area = server.area(MainFrameHandler.class);
        State.User me;
        State.User lin;
        State.User qiu;
        // Holding the server state's lock keeps the user creations and the login as one step
        // against other users of that state.
        synchronized (server.state) {
            me = server.state.newUser("13800000021", "Me");
            lin = server.state.newUser("13800000022", "Lin");
            qiu = server.state.newUser("13800000023", "Qiu");
            String token = server.state.login(me);
            // The session needs the account and token before the screen starts, since its requests
            // are made as this user.
            UserSession.setAccount(me.id, me.nickName, token);
            UserSession.setSessionId(token);
        }
        area.addVisit(me.id, lin.id);
        area.addVisit(me.id, qiu.id);

        VisitorActivity screen = Robolectric.buildActivity(VisitorActivity.class).setup().get();
        final View list = screen.findViewById(R.id.fa_recyclerview);
        // Both names must show, so the first page has loaded before the long press.
        waitFor(() -> find(list, "Lin") != null && find(list, "Qiu") != null);
        assertNotNull(find(list, "Lin"));

        View row = find(list, "Lin");
        // find() returns the name's text view; climbing to the list's direct child gives the row
        // that takes the touch.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        long t = SystemClock.uptimeMillis();
        // Only a DOWN is sent. The 800 ms of looper time then pass with no UP, longer than
        // Android's long-press timeout, so the row's long press fires.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        MainThread.idleFor(Duration.ofMillis(800));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the long press opens the menu", menu);
        ListView actions = (ListView) menu.getContentView().findViewById(R.id.cp_pop_list);
        // The first entry of the popup's list is the delete action.
        actions.performItemClick(actions.getChildAt(0), 0, 0);

        // Waits for both effects, since the server removal and the list update land
        // asynchronously.
        waitFor(() -> !area.hasVisited(me.id, lin.id) && find(list, "Lin") == null);
        assertFalse(area.hasVisited(me.id, lin.id));
        assertTrue(area.hasVisited(me.id, qiu.id));
        assertNull(find(list, "Lin"));
        assertNotNull(find(list, "Qiu"));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageOfVisitors() throws Exception {
        MainFrameHandler area = server.area(MainFrameHandler.class);
        State.User me;
        synchronized (server.state) {
            me = server.state.newUser("13800000024", "Me");
            for (int i = 0; i < 21; i++) {
                // Phone numbers 13900004000 to 13900004020 keep the 21 visitors distinct. That is
                // one more than a page of 20.
                area.addVisit(me.id, server.state.newUser("1390000" + (4000 + i), "V" + i).id);
            }
        }
        logIn(server.state, me);
        VisitorActivity screen = Robolectric.buildActivity(VisitorActivity.class).setup().get();
        // The list starts with the first 20 visitors. Scrolling to the end must bring a single
        // insertion, recorded as "20+1": the one remaining visitor after position 20.
        assertEquals(Arrays.asList("20+1"), insertedOnScrollToEnd((RecyclerView) screen.findViewById(R.id.fa_recyclerview), 20, 21));
    }
}
