/*
 * Opens the login screen from the app start and waits on the red-packet views: the pendant becomes
 * visible, a tap shows the amount, and closing the tips hides them. The first screen is then
 * destroyed and a new LoginActivity is built; it must show the same amount, which holds only if
 * the claim outlives the first activity.
 */
package com.dorvatia.love.modul.user.ui;

import static com.dorvatia.love.modul.me.ui.BlackListTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The login page's red packet: its pendant shows while the promotion runs, a tap claims it for
 * the device and shows the amount, and the login page opened again shows the opened packet.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRedPacketTest extends WithStandInServer {

    @Test
    public void claimedPacketShowsOpenedOnTheNextLoginPage() throws Exception {
        ActivityController<LoginActivity> screen = LoginScreens.fromAppStart();
        View pendant = screen.get().findViewById(R.id.cp_package_layout);
        TextView money = screen.get().findViewById(R.id.package_money_text);
        // waitFor polls until the condition holds, since the pendant shows only after asynchronous
        // work.
        waitFor(() -> pendant.getVisibility() == View.VISIBLE);
        MobileCodeLoginTest.tap(pendant);
        waitFor(() -> money.getVisibility() == View.VISIBLE);
        String amount = money.getText().toString();
        // The amount must be digits, a dot, two decimals and 元, for example 1.88元; it is passed as
        // the message, so a failure prints the text.
        assertTrue(amount, amount.matches("\\d+\\.\\d\\d元"));

        View tips = screen.get().findViewById(R.id.package_tips_layout);
        MobileCodeLoginTest.tap(screen.get().findViewById(R.id.cp_package_tips_close));
        // The tips hide after the close tap, so the test waits for GONE before checking it.
        waitFor(() -> tips.getVisibility() == View.GONE);
        assertEquals(View.GONE, tips.getVisibility());

        // The first screen is torn down before the second is built, so the second shows the claim
        // without any view state from the first.
        screen.pause().stop().destroy();
        TextView again = Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.package_money_text);
        waitFor(() -> again.getVisibility() == View.VISIBLE);
        // The reopened page shows exactly the amount that was claimed.
        assertEquals(amount, again.getText().toString());
    }
}
