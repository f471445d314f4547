package com.dorvatia.love.modul.me.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.stubserver.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * My wallet: the wallet page offers the recharge amounts (coins and their price), and the coupon
 * page lists the coupons the server holds for me.
 */
@RunWith(RobolectricTestRunner.class)
public class MyWalletTest extends WithStandInServer {

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static TextView find(View v, String text) {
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

    @Test
    public void walletOffersAmountsAndTheCouponPageListsMyCoupons() throws Exception {
        synchronized (server.state) {
            State.User me = server.state.newUser("13800000051", "Me");
            String token = server.state.login(me);
            UserSession.setAccount(me.id, me.nickName, token);
            UserSession.setSessionId(token);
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
