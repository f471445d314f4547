package com.dorvatia.love.modul.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.common.widget.FXInputEditText;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.utils.Md5Utils;
import com.dorvatia.love.stubserver.State;
import com.dorvatia.love.stubserver.UserHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Account and password login: a wrong password is told in a dialog, the right one logs in and
 * closes the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest extends WithStandInServer {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wrongPasswordIsToldAndTheRightOneLogsIn() throws Exception {
        State.User user = server.area(UserHandler.class).addAccount("lily2026", Md5Utils.md5("secret88"), "Lily", 2);

        AccountLoginActivity screen = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        FXInputEditText name = screen.findViewById(R.id.fx_username_edit);
        FXInputEditText password = screen.findViewById(R.id.fx_password_edit);
        name.getEditText().setText("lily2026");
        password.getEditText().setText("secret00");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.love_btn_login).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("密码错误,请重新输入", ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        assertFalse(UserSession.isLoggedIn());
        refused.dismiss();

        password.getEditText().setText("secret88");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.love_btn_login).performClick();
        await(() -> UserSession.isLoggedIn() && screen.isFinishing());
        assertTrue(UserSession.isLoggedIn());
        assertEquals(user.id, UserSession.getAccountId());
        assertTrue(screen.isFinishing());
    }
}
