/*
 * Two tests build the wallet screen directly after logging in a new user while holding the server
 * state's lock. The first waits for the recharge list and looks for a coin count and its price,
 * then pages to the coupon tab and waits for a recharge coupon. The second taps 去使用 on that coupon
 * and hands the intent it starts to a main frame built beforehand. It then checks that the frame
 * switches to the message tab.
 */
package com.dorvatia.love.modul.me.ui;

import static com.dorvatia.love.modul.me.ui.BlackListTest.find;
import static com.dorvatia.love.modul.me.ui.BlackListTest.logIn;
import static com.dorvatia.love.modul.me.ui.BlackListTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorvatia.love.MainFrameActivity;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.modul.mainframe.ui.MainTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * My wallet: the wallet page offers the recharge amounts (coins and their price), and the coupon
 * page lists the coupons the server holds for me; 去使用 on a recharge coupon brings the main frame
 * back on 消息.
 */
@RunWith(RobolectricTestRunner.class)
public class MyWalletTest extends WithStandInServer {

    @Test
    public void walletOffersAmountsAndTheCouponPageListsMyCoupons() throws Exception {
        // Synchronized on server.state, so the user is added and logged in as one step against any
        // other code that locks the same object.
        synchronized (server.state) {
            logIn(server.state, server.state.newUser("13800000051", "Me"));
        }
        MyWalletActivity screen = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        final View root = screen.getWindow().getDecorView();
        // The amounts load asynchronously; once the price "￥10" is in the tree, the coin count
        // "100" is expected there too.
        waitFor(() -> find(root, "￥10") != null);
        assertNotNull(find(root, "100"));
        assertNotNull(find(root, "￥10"));

        ((ViewPager) screen.findViewById(R.id.my_wallet_viewpager)).setCurrentItem(1);
        // Page 1 of the pager is the coupon page, which loads its own list, so it is awaited
        // separately.
        waitFor(() -> find(root, "充值优惠券") != null);
        assertNotNull(find(root, "充值优惠券"));
    }

    @Test
    public void useOnARechargeCouponBringsTheMainFrameBackOnMessages() throws Exception {
        synchronized (server.state) {
            logIn(server.state, server.state.newUser("13800000052", "Me"));
        }
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        final View root = wallet.getWindow().getDecorView();
        ((ViewPager) wallet.findViewById(R.id.my_wallet_viewpager)).setCurrentItem(1);
        waitFor(() -> find(root, "充值优惠券") != null);
        // The main frame is built before the tap, so an instance already exists to receive the
        // intent through newIntent.
        ActivityController<MainFrameActivity> main = Robolectric.buildActivity(MainFrameActivity.class).setup();
        find(root, "去使用").performClick();

        // The system brings the main frame back (its launch mode, with CLEAR_TOP) with the intent.
        Intent back = shadowOf(wallet).getNextStartedActivity();
        // A launch mode other than LAUNCH_MULTIPLE, together with FLAG_ACTIVITY_CLEAR_TOP, is what
        // makes the system hand the intent to the existing instance instead of creating a new one.
        // That is why newIntent below stands in for the system's delivery.
        assertNotEquals(ActivityInfo.LAUNCH_MULTIPLE, wallet.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        main.newIntent(back);
        // The pager's current item must equal MainTab.MESSAGE's tab id after the intent is
        // handled.
        assertEquals(MainTab.MESSAGE.getTabId(), ((ViewPager) main.get().findViewById(R.id.cp_main_tab_viewpager)).getCurrentItem());
    }
}
