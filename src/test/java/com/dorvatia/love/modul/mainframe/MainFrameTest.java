package com.dorvatia.love.modul.mainframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;

import com.dorvatia.love.MainFrameActivity;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.im.ImTestUsers;
import com.dorvatia.love.modul.mainframe.ui.MainTab;
import com.dorvatia.love.stubserver.State;
import com.zaltatro.common.FromAppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * The main frame from the app's start, for a logged-in user: the Home, Date, Message and Me tabs
 * switch the pager to their MainTab's page, and Home shows the users the stand-in recommends; a
 * tap on the card in front opens that user.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFrameTest extends WithStandInServer {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // The clock stays: once the cards show, their gallery scrolls by itself as time passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void tabsSwitchAndHomeOpensTheRecommendedUser() throws Exception {
        State.User me = server.state.newUser("13800000051", "Me");
        me.sex = 1;
        server.state.login(me);
        for (String name : new String[]{"Lin", "Qiu"}) {
            server.state.newUser(null, name).sex = 2;
        }
        ImTestUsers.loginApp(me);

        Activity main = FromAppStart.mainScreen();
        assertEquals(MainFrameActivity.class, main.getClass());
        ViewPager pager = main.findViewById(R.id.cp_main_tab_viewpager);
        int[] tabs = {R.id.cp_main_bottom_tab_date, R.id.cp_main_bottom_tab_message,
                R.id.cp_main_bottom_tab_me, R.id.cp_main_bottom_tab_home};
        MainTab[] pages = {MainTab.Date, MainTab.MESSAGE, MainTab.ME, MainTab.HOME};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(pages[i].getTabId(), pager.getCurrentItem());
            Fragment shown = shownFragment((FragmentActivity) main, pager);
            assertNotNull(shown);
            assertEquals(pages[i].getTabClass(), shown.getClass());
        }

        AdapterView<?> cards = main.findViewById(R.id.cp_recommend_card_container).findViewById(R.id.fx_banner_gallery);
        await(() -> cards.getAdapter() != null && cards.getAdapter().getCount() > 0);
        com.dorvatia.love.modul.mainframe.banner.RecommendCardAdapter adapter =
                (com.dorvatia.love.modul.mainframe.banner.RecommendCardAdapter) cards.getAdapter();
        assertEquals(2, adapter.getItems().size());
        int front = cards.getSelectedItemPosition();
        long shownId = adapter.getItem2(front).kugouId;
        cards.performItemClick(cards.getSelectedView(), front, cards.getItemIdAtPosition(front));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("com.dorvatia.love.modul.user.ui.UserInfoActivity", opened.getComponent().getClassName());
        assertEquals(shownId, opened.getLongExtra("KEY_KUGOU_ID", -1));
    }

    private static Fragment shownFragment(FragmentActivity a, ViewPager pager) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().getParent() == pager && f.getUserVisibleHint()) {
                return f;
            }
        }
        return null;
    }
}
