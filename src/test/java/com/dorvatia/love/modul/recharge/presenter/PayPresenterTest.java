/*
 * Runs a recharge through the PayPresenter on a bare activity, with a recording callback and a
 * logged-in user on the server. Each callback adds a line of text to a shared list, and the await
 * helper pumps the main looper until enough lines have arrived. The test then checks the list, the
 * server's orders and the user's coins.
 */
package com.dorvatia.love.modul.recharge.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.modul.user.ui.LoginScreens;
import com.dorvatia.love.modul.recharge.RechargeCallbacks;
import com.dorvatia.love.stubserver.State;
import com.dorvatia.love.stubserver.UserHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Recharge through Alipay: the order is made on the server, the payment app answers that nothing
 * was paid, the user is told and the balance stays as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPresenterTest extends WithStandInServer {

    /**
     * Polls up to 2400 rounds of 25 ms, about 60 s, running the main looper each round. It returns
     * quietly on timeout, so the asserts that follow report the failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2400 && !done.getAsBoolean(); i++) {
            MainThread.idle();
            Thread.sleep(25);
        }
        // One last run of the looper, so work posted by the final round is done before the checks.
        MainThread.idle();
    }

    @Test
    public void alipayOrderIsMadeAndStaysUnpaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The user logs in by code, and then gets 50 coins to compare against after the payment.
        State.User user = LoginScreens.loggedInByCode(server, "13700137000");
        user.coin = 50;

        // A copy-on-write list, so callbacks can add while the test thread reads it.
        List<String> heard = new CopyOnWriteArrayList<>();
        FragmentActivity wallet = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Each callback is recorded as a string of its name and arguments, in the order the calls
        // come.
        PayPresenter pay = new PayPresenter(wallet, new RechargeCallbacks.PayCallback() {
            public void onPayStarted(int payType, String payAmount) {
                heard.add("started " + payType + " " + payAmount);
            }

            public void onPaySucceeded(int payType, String payAmount) {
                heard.add("paid " + payType + " " + payAmount);
            }

            public void onPayFailed(int payType, String payAmount, Integer code, String desc) {
                heard.add("failed " + payType + " " + payAmount + " " + code);
            }

            public void onPayResultDetail(int payType, String payAmount, Integer code, String desc, String detail) {
                heard.add("result " + payType + " " + payAmount + " " + code + " " + detail);
            }
        });
        // Nothing is ordered for no money.
        pay.pay(1, 0, null);
        // An amount of 0 produces no callback at all.
        assertTrue(heard.isEmpty());

        pay.pay(1, 30, null);
        // The start and the result are the two lines waited for; any later line is not checked.
        await(() -> heard.size() >= 2);
        assertEquals("started 1 30", heard.get(0));
        // The detail of the result carries code 600002 and the payment app's text.
        assertEquals("result 1 30 600002 用户取消了支付", heard.get(1));
        assertFalse(heard.contains("paid 1 30"));
        assertEquals(1, server.area(UserHandler.class).orders.size());
        // Exactly one order exists on the server, and its paid flag is false.
        assertEquals(Boolean.FALSE, server.area(UserHandler.class).orders.values().iterator().next().get("paid"));
        // The balance is still the 50 coins set before paying.
        assertEquals(50, user.coin);
    }
}
