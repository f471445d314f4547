/*
 * Tests the blacklist screen against the test server's main-frame area, which holds who blacked
 * whom. `logIn` gives the app a server session directly, without the login screens. `find` and
 * `rowOf` locate visible text and its list row in the view tree, and `waitFor` polls while
 * advancing the main thread's clock. The tests create users and log in while holding
 * `server.state`'s monitor. The paging test hands the list to
 * `DateRecordTest.insertedOnScrollToEnd`.
 */
package com.dorvatia.love.modul.me.ui;

import static com.dorvatia.love.modul.blindDateRecord.DateRecordTest.insertedOnScrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Me, settings, blacklist: the users I blacked are listed from the server; removing one (after
 * confirming) takes that user off the blacklist on the server and off the list, the other stays.
 * Scrolled to its end, the list adds the next page below.
 */
@RunWith(RobolectricTestRunner.class)
public class BlackListTest extends WithStandInServer {

    /**
     * At most 3000 rounds. Each round advances the main-thread clock by 50 ms, so delayed tasks
     * run too, and sleeps 20 ms to let other threads work. On timeout it returns silently, and the
     * caller's assertions fail.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            MainThread.idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Logs the user in on the server and gives the app his session. */
    public static void logIn(State state, State.User user) {
        String token;
        // Logs in while holding the state's monitor, the lock the tests also hold while creating
        // users.
        synchronized (state) {
            token = state.login(user);
        }
        // Sets the account and the session id on the app to the server's token, which is enough
        // for the screen's requests.
        UserSession.setAccount(user.id, user.nickName, token);
        UserSession.setSessionId(token);
    }

    /**
     * Depth-first search for the first TextView that is shown (itself and all ancestors visible)
     * and whose text equals `text`. Returns null if none matches.
     */
    public static TextView find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row (the list's child) that shows the text. */
    static View rowOf(View list, String text) {
        // Climbs from the text to the list's direct child. If the text is absent, `t` is null and
        // so is the result.
        TextView t = find(list, text);
        View v = t;
        while (v != null && v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    @Test
    public void aBlackedUserIsRemovedAfterConfirming() throws Exception {
        MainFrameHandler area = server.area(MainFrameHandler.class);
        State.User me;
        State.User ann;
        State.User bo;
        synchronized (server.state) {
            me = server.state.newUser("13800000011", "Me");
            ann = server.state.newUser("13800000012", "Ann");
            bo = server.state.newUser("13800000013", "Bo");
            logIn(server.state, me);
        }
        // Both users are blacked on the server before the screen opens, so the first load lists
        // them.
        area.addBlack(me.id, ann.id);
        area.addBlack(me.id, bo.id);

        BlackListActivity screen = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        final View list = screen.findViewById(R.id.fa_recyclerview);
        waitFor(() -> find(list, "Ann") != null && find(list, "Bo") != null);
        assertNotNull(find(list, "Ann"));

        // The remove button in Ann's row opens a confirm dialog, and only the dialog button with
        // the `im_cancle_black` text performs the removal.
        rowOf(list, "Ann").findViewById(R.id.tv_cancle_black).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        find(confirm.getWindow().getDecorView(), screen.getString(R.string.im_cancle_black)).performClick();
        // Waits for both effects, the server record and the row, because the list may update only
        // after the server answers.
        waitFor(() -> !area.isBlacked(me.id, ann.id) && find(list, "Ann") == null);

        assertFalse(area.isBlacked(me.id, ann.id));
        // Removing Ann must leave Bo blacked on the server and still listed.
        assertTrue(area.isBlacked(me.id, bo.id));
        assertTrue(find(list, "Ann") == null);
        assertNotNull(find(list, "Bo"));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageOfBlackedUsers() throws Exception {
        MainFrameHandler area = server.area(MainFrameHandler.class);
        State.User me;
        synchronized (server.state) {
            me = server.state.newUser("13800000014", "Me");
            // 31 blacked users, one more than the first page of 30; the phones 13900005000 to
            // 13900005030 are distinct.
            for (int i = 0; i < 31; i++) {
                area.addBlack(me.id, server.state.newUser("1390000" + (5000 + i), "B" + i).id);
            }
        }
        logIn(server.state, me);
        BlackListActivity screen = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        // 30 is the first page's size and 31 the total. The helper reports what the list inserted
        // when scrolled to its end, and exactly one report, "30+1", is expected.
        assertEquals(Arrays.asList("30+1"), insertedOnScrollToEnd((RecyclerView) screen.findViewById(R.id.fa_recyclerview), 30, 31));
    }
}
