package com.dorvatia.love.modul.liveroom.gift.service;

import static org.junit.Assert.assertEquals;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.stubserver.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The user's coin: GiftCoinManager asks the server for the balance and publishes it
 * (UserSession's balance, which the gift panel checks a gift's price against).
 */
@RunWith(RobolectricTestRunner.class)
public class GiftCoinManagerTest extends WithStandInServer {

    private static void waitFor(double coin) throws InterruptedException {
        waitFor(coin, 3000);
    }

    private static void waitFor(double coin, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && UserSession.getLatitude() != coin; i++) {
            Thread.sleep(20);
            MainThread.idle();
        }
    }

    @Test
    public void theBalanceFollowsTheServerAndAFailureKeepsIt() throws Exception {
        State.User u = server.state.newUser("13800000001", "coin");
        String token = server.state.login(u);
        u.coin = 520;
        UserSession.setAccount(u.id, "coin", "");
        UserSession.setSessionId(token);

        GiftCoinManager.getInstance().refreshCoin();
        waitFor(520);
        assertEquals(520, UserSession.getLatitude(), 0);

        u.coin = 8;
        GiftCoinManager.getInstance().refreshCoin();
        waitFor(8);
        assertEquals(8, UserSession.getLatitude(), 0);

        // an account the server does not know: the request fails and the balance stays
        UserSession.setAccount(987654321L, "nobody", "");
        UserSession.setSessionId("unknown");
        u.coin = 1000;
        GiftCoinManager.getInstance().refreshCoin();
        waitFor(1000, 200);
        assertEquals(8, UserSession.getLatitude(), 0);
    }
}
