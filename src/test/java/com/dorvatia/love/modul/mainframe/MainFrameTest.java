/*
 * Drives the main frame from the app's start against the test server: bottom tabs against
 * `MainTab` pages, Home's recommendation cards, the invite float bar and the message tab's red
 * dot. `await` polls a condition while running due main-thread tasks, and `shownFragment` picks
 * the pager page the user sees. The tab test first logs a user in on the server and in the app,
 * and has one of the recommended women open a live room, so that tapping the cards can be checked
 * for both kinds of target.
 */
package com.dorvatia.love.modul.mainframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.dorvatia.love.MainFrameActivity;
import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.im.ImTestUsers;
import com.dorvatia.love.modul.liveroom.LiveRoomActivity;
import com.dorvatia.love.modul.mainframe.banner.RecommendCardAdapter;
import com.dorvatia.love.modul.mainframe.entity.HomePageListInfo;
import com.dorvatia.love.modul.mainframe.ui.MainTab;
import com.dorvatia.love.modul.user.ui.LoginScreens;
import com.dorvatia.love.stubserver.MainFrameHandler;
import com.dorvatia.love.stubserver.State;
import com.zaltatro.common.FromAppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.json.JSONObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The main frame from the app's start, for a logged-in user: the Home, Date, Message and Me tabs
 * switch the pager to their MainTab's page, and Home shows the users the stand-in recommends; a
 * tap on the card in front opens that user, or her room while she leads one live; a tap on a
 * card that is not in front opens nothing. While the invite promotion runs, a login shows its
 * guide (the float bar).
 */
@RunWith(RobolectricTestRunner.class)
public class MainFrameTest extends WithStandInServer {

    /**
     * Polls for at most 3000 rounds of about 20 ms each and then returns without failing; the
     * caller's assertions that follow report a timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            // The clock stays: once the cards show, their gallery scrolls by itself as time passes.
            MainThread.idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void tabsSwitchAndHomeOpensTheRecommendedUser() throws Exception {
        State.User me = server.state.newUser("13800000051", "Me");
        me.sex = 1;
        // Logs in on the server first; `loginApp` below then hands the same user to the app.
        server.state.login(me);
        State.User lin = ImTestUsers.user(server, "13800000052", "Lin", 2);
        State.User qiu = ImTestUsers.user(server, "13800000053", "Qiu", 2);
        // Qiu leads a live room: her card opens it.
        long roomId = ImTestUsers.post("http://api.example/cupid/room/applyIn",
                new JSONObject().put("token", qiu.token).put("roomName", "room")).getJSONObject("data").getLong("roomId");
        ImTestUsers.loginApp(me);

        Activity main = FromAppStart.mainScreen();
        assertEquals(MainFrameActivity.class, main.getClass());
        ViewPager pager = main.findViewById(R.id.cp_main_tab_viewpager);
        // `tabs` and `pages` are parallel arrays. Home comes last, so each click moves the pager
        // off the page before it and the pager ends on Home for the card checks.
        int[] tabs = {R.id.cp_main_bottom_tab_date, R.id.cp_main_bottom_tab_message,
                R.id.cp_main_bottom_tab_me, R.id.cp_main_bottom_tab_home};
        MainTab[] pages = {MainTab.Date, MainTab.MESSAGE, MainTab.ME, MainTab.HOME};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            MainThread.idle();
            assertEquals(pages[i].getTabId(), pager.getCurrentItem());
            // The pager keeps neighbouring pages attached, so the view-parent check alone could
            // match several fragments; the user-visible hint picks the one shown.
            Fragment shown = shownFragment((FragmentActivity) main, pager);
            assertNotNull(shown);
            assertEquals(pages[i].getTabClass(), shown.getClass());
        }

        Gallery cards = main.findViewById(R.id.cp_recommend_card_container).findViewById(R.id.fx_banner_gallery);
        await(() -> cards.getAdapter() != null && cards.getAdapter().getCount() > 0);
        RecommendCardAdapter adapter = (RecommendCardAdapter) cards.getAdapter();
        // Two cards, Lin and Qiu; the logged-in user is not among them.
        assertEquals(2, adapter.getItems().size());
        // Only the card in front opens: a tap on the one beside it does nothing.
        int beside = cards.getSelectedItemPosition() + 1;
        cards.performItemClick(cards.getChildAt(0), beside, cards.getItemIdAtPosition(beside));
        assertNull(shadowOf(main).getNextStartedActivity());
        java.util.Set<Long> tapped = new java.util.HashSet<>();
        for (int k = 0; k < 2; k++) {
            // 1100 ms is just over the one-second spacing between taps, so each round's tap is not
            // dropped as too soon.
            MainThread.idleFor(Duration.ofMillis(1100)); // one tap a second
            // On the second round the selection moves one card on, so the front card is the other
            // user; `tapped` reaching size 2 proves both cards were opened.
            if (k == 1) {
                cards.setSelection(cards.getSelectedItemPosition() + 1);
            }
            int front = cards.getSelectedItemPosition();
            // `getRealItem` maps the gallery position to the adapter's item, because the position
            // may not equal an index in `getItems`.
            HomePageListInfo.HomePageListEntity shown = adapter.getRealItem(front);
            tapped.add(shown.kugouId);
            cards.performItemClick(cards.getSelectedView(), front, cards.getItemIdAtPosition(front));
            Intent next = shadowOf(main).getNextStartedActivity();
            assertNotNull(next);
            // Qiu's card must open her live room with the room id from `applyIn`; any other card
            // must be Lin's and open her profile. The default -1 makes a missing extra fail.
            if (shown.kugouId == qiu.id) {
                assertEquals(LiveRoomActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(roomId, next.getLongExtra("KEY_ROOM_ID", -1));
            } else {
                assertEquals(lin.id, shown.kugouId);
                assertEquals("com.dorvatia.love.modul.user.ui.UserInfoActivity", next.getComponent().getClassName());
                assertEquals(lin.id, next.getLongExtra("KEY_KUGOU_ID", -1));
            }
        }
        assertEquals(2, tapped.size());
    }

    @Test
    public void theInviteGuideShowsOnLoginWhileThePromotionRuns() throws Exception {
        // Switches the promotion on in the server's main-frame area before the app starts, so the
        // login below sees it running.
        server.area(MainFrameHandler.class).invitePromotion = true;
        Activity main = FromAppStart.mainScreen();
        View bar = main.findViewById(R.id.cp_main_floate_bar);
        // The bar stays hidden before any login, which shows the login is what brings it up.
        assertEquals(View.GONE, bar.getVisibility());
        LoginScreens.loggedInByCode(server, "13800000054");
        ImTestUsers.waitFor(() -> bar.getVisibility() == View.VISIBLE);
    }

    @Test
    public void afterALogoutTheMessageDotCountsOnlyNewUnread() throws Exception {
        MainFrameActivity main = (MainFrameActivity) FromAppStart.mainScreen();
        TextView dot = main.findViewById(R.id.cp_main_bottom_tab_message).findViewById(R.id.cp_tab_red_dot);
        // The message tab's dot shows the sum of message and notice counts: 3 + 2 = "5".
        main.updateMessageRedDot(3);
        main.updateNotifyRedDot(2);
        assertEquals("5", dot.getText().toString());
        // A forced offline must drop both earlier counts. If only the message count were reset,
        // one new message would show "3" (1 + 2), not "1".
        main.onForceOffline();
        main.updateMessageRedDot(1);
        assertEquals("1", dot.getText().toString());
    }

    /**
     * Returns null when no fragment matches, which the caller's assertNotNull turns into a
     * failure.
     */
    private static Fragment shownFragment(FragmentActivity a, ViewPager pager) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().getParent() == pager && f.getUserVisibleHint()) {
                return f;
            }
        }
        return null;
    }
}
