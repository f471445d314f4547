/*
 * Checks a password change started from account settings. The account is created on the server
 * with the MD5 of "abc123" as its pwd, and the modify form is built from the intent that the
 * settings row starts. fill submits the old, new and confirm fields. "abcdefg" has no digit, so it
 * must show the rule's toast and leave the stored hash unchanged; "abc4567" must replace the hash
 * and close the form. toastSays and contains look for a text anywhere in the latest toast's own
 * view tree.
 */
package com.dorvatia.love.modul.me.ui;

import static com.dorvatia.love.modul.me.ui.BlackListTest.logIn;
import static com.dorvatia.love.modul.me.ui.BlackListTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.common.widget.FXInputEditText;
import com.dorvatia.love.modul.utils.Md5Utils;
import com.dorvatia.love.stubserver.State;
import com.dorvatia.love.stubserver.UserHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Me, settings, account settings, password: the account has a password, so the modify form opens;
 * a new password without a digit is refused by the rule and changes nothing on the server; a good
 * one replaces the password on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordTest extends WithStandInServer {

    /**
     * Returns false when no toast has shown yet or the toast has no view, so a missing toast fails
     * the assertion instead of throwing.
     */
    private static boolean toastSays(String text) {
        Toast toast = ShadowToast.getLatestToast();
        return toast != null && toast.getView() != null && contains(toast.getView(), text);
    }

    /**
     * Depth-first: a TextView matches on equal text, a ViewGroup matches if any child subtree
     * matches, and any other view does not match.
     */
    private static boolean contains(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contains(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The same value goes into the new and confirm fields, so only the password rule, never a
     * mismatch, can refuse it.
     */
    private static void fill(ModifyPassActivity screen, String old, String next) {
        ((FXInputEditText) screen.findViewById(R.id.fx_old_pass)).setText(old);
        ((FXInputEditText) screen.findViewById(R.id.fx_new_pwd)).setText(next);
        ((FXInputEditText) screen.findViewById(R.id.fx_confirm_pass_txt)).setText(next);
        // Just over a second before each confirm click, as with the one-click-a-second save
        // buttons elsewhere, so the second fill's click is not lost after the first.
        MainThread.idleFor(Duration.ofMillis(1100));
        screen.findViewById(R.id.fx_confirm_modify_pass_btn).performClick();
    }

    @Test
    public void weakPasswordIsRefusedAndAGoodOneIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        State.User user = server.area(UserHandler.class).addAccount("meng", Md5Utils.md5("abc123"), "Meng", 1);
        logIn(server.state, user);

        AccountSettingActivity account = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        account.findViewById(R.id.cp_setting_password_layout).performClick();
        // A one-element array lets the polling lambda store the intent it finds; the intent is
        // read from the application's shadow.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull("the password form opens", next[0]);
        // getIntExtra falls back to 0, so a missing extra fails here just as a wrong mode value
        // would.
        assertEquals(2222, next[0].getIntExtra("SET_OR_MODIFY_KEY", 0));

        ModifyPassActivity screen = Robolectric.buildActivity(ModifyPassActivity.class, next[0]).setup().get();
        // The old-password field must show, because the account already has a password.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cp_old_pwd_layput).getVisibility());

        fill(screen, "abc123", "abcdefg");
        assertTrue(toastSays(app.getString(R.string.fx_register_input_pass_not_valid)));
        // The refused password must leave the server's stored hash exactly as it was created.
        assertEquals(Md5Utils.md5("abc123"), user.extra.get("pwd"));

        fill(screen, "abc123", "abc4567");
        // The save reaches the server asynchronously and the form finishes after it, so both are
        // polled.
        waitFor(() -> Md5Utils.md5("abc4567").equals(user.extra.get("pwd")));
        assertEquals(Md5Utils.md5("abc4567"), user.extra.get("pwd"));
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
    }
}
