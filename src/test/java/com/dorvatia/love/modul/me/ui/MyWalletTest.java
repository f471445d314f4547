package com.dorvatia.love.modul.me.ui;

import static com.dorvatia.love.modul.me.ui.BlackListTest.find;
import static com.dorvatia.love.modul.me.ui.BlackListTest.logIn;
import static com.dorvatia.love.modul.me.ui.BlackListTest.waitFor;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * My wallet: the wallet page offers the recharge amounts (coins and their price), and the coupon
 * page lists the coupons the server holds for me.
 */
@RunWith(RobolectricTestRunner.class)
public class MyWalletTest extends WithStandInServer {

    @Test
    public void walletOffersAmountsAndTheCouponPageListsMyCoupons() throws Exception {
        synchronized (server.state) {
            logIn(server.state, server.state.newUser("13800000051", "Me"));
        }
        MyWalletActivity screen = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        final View root = screen.getWindow().getDecorView();
        waitFor(() -> find(root, "￥10") != null);
        assertNotNull(find(root, "100"));
        assertNotNull(find(root, "￥10"));

        ((ViewPager) screen.findViewById(R.id.my_wallet_viewpager)).setCurrentItem(1);
        waitFor(() -> find(root, "充值优惠券") != null);
        assertNotNull(find(root, "充值优惠券"));
    }
}
