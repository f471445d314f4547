package com.dorvatia.love.modul.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.common.widget.FXInputEditText;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.stubserver.UserHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Mobile-code login from the login screen: the number gets a code from the server, a wrong number
 * or code is told to the user, and the right code logs the user in.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileCodeLoginTest extends WithStandInServer {

    /** The text of the latest toast (the app's toasts carry their own view). */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.fa_toast_message)).getText().toString();
    }

    /** A tap, a second after the last one (the app drops taps that follow each other closer). */
    static void tap(View view) {
        MainThread.idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2400 && !done.getAsBoolean(); i++) {
            MainThread.idle();
            Thread.sleep(25);
        }
        MainThread.idle();
    }

    @Test
    public void codeSentToTheNumberLogsIn() throws Exception {
        LoginActivity login = LoginScreens.fromAppStart().get();
        tap(login.findViewById(R.id.cp_login_other_phone_item_layout));
        // Nothing opens before the policy is accepted.
        assertEquals(login.getString(R.string.cp_login_policy_select_tips), lastToast());
        tap(login.findViewById(R.id.cp_login_policy_checkbox));
        tap(login.findViewById(R.id.cp_login_other_phone_item_layout));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(PhoneFastLoginActivity.class.getName(), next.getComponent().getClassName());

        PhoneFastLoginActivity screen = Robolectric.buildActivity(PhoneFastLoginActivity.class, next).setup().get();
        FXInputEditText phone = screen.findViewById(R.id.kg_fastlogin_phonenumber);
        FXInputEditText code = screen.findViewById(R.id.kg_fastlogin_code);
        phone.getEditText().setText("12800138000");
        assertEquals("请输入有效的手机号", lastToast());
        assertFalse(screen.findViewById(R.id.fx_btn_fastlogin_login).isEnabled());

        phone.getEditText().setText("13800138000");
        tap(screen.findViewById(R.id.fx_btn_fastlogin_login));
        await(() -> server.area(UserHandler.class).codeSentTo("13800138000") != null);
        String sent = server.area(UserHandler.class).codeSentTo("13800138000");
        assertNotNull(sent);

        String wrong = sent.equals("111111") ? "222222" : "111111";
        code.getEditText().setText(wrong);
        String refused = screen.getString(R.string.fx_login_failture, 20021);
        await(() -> refused.equals(lastToast()));
        assertEquals(refused, lastToast());
        assertFalse(UserSession.isLoggedIn());
        // The phone screen stays in front: no login screen opens over it.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        code.getEditText().setText(sent);
        await(() -> UserSession.isLoggedIn() && screen.isFinishing());
        assertTrue(UserSession.isLoggedIn());
        assertTrue(screen.isFinishing());
        assertEquals(server.state.userByPhone("13800138000").id, UserSession.getAccountId());
    }
}
