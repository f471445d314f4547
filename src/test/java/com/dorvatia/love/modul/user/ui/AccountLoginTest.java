package com.dorvatia.love.modul.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.common.widget.FXInputEditText;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.utils.Md5Utils;
import com.dorvatia.love.stubserver.State;
import com.dorvatia.love.stubserver.UserHandler;
import com.zaltatro.common.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Account and password login from the login screen: a wrong password is told in a dialog, the
 * right one logs in; the accounts logged in before are listed, and one picked there logs in with
 * its saved password. The first back tells that a second one leaves the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest extends WithStandInServer {

    /** The login screen's "account" entry, once the policy is accepted. */
    static ActivityController<AccountLoginActivity> accountLogin(LoginActivity login) {
        MobileCodeLoginTest.tap(login.findViewById(R.id.cp_login_policy_checkbox));
        MobileCodeLoginTest.tap(login.findViewById(R.id.btn_login_account_item_layout));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(AccountLoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AccountLoginActivity.class, next).setup();
    }

    static void login(AccountLoginActivity screen, String name, String password) throws Exception {
        if (name != null) {
            ((FXInputEditText) screen.findViewById(R.id.fx_username_edit)).getEditText().setText(name);
        }
        if (password != null) {
            ((FXInputEditText) screen.findViewById(R.id.fx_password_edit)).getEditText().setText(password);
        }
        MobileCodeLoginTest.tap(screen.findViewById(R.id.love_btn_login));
    }

    @Test
    public void passwordLoginThenSwitchToAListedAccount() throws Exception {
        ActivityController<LoginActivity> start = LoginScreens.fromAppStart();
        // Made after the start: with two users to show, the main frame's cards would scroll by
        // themselves whenever the clock moves.
        State.User lily = server.area(UserHandler.class).addAccount("lily2026", Md5Utils.md5("secret88"), "Lily", 2);
        State.User mona = server.area(UserHandler.class).addAccount("mona2026", Md5Utils.md5("pass7777"), "Mona", 2);
        ActivityController<AccountLoginActivity> screen = accountLogin(start.get());
        login(screen.get(), "lily2026", "secret00");
        LoginScreens.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("密码错误,请重新输入", ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        assertFalse(UserSession.isLoggedIn());
        refused.dismiss();

        AccountLoginActivity first = screen.get();
        login(first, null, "secret88");
        LoginScreens.await(() -> UserSession.isLoggedIn() && first.isFinishing());
        assertEquals(lily.id, UserSession.getAccountId());
        assertTrue(first.isFinishing());

        // Mona logs in on the same phone; then, back at the login, Lily is picked from the list.
        screen.pause().stop().destroy();
        AppHelper.logoutUser(start.get());
        screen = Robolectric.buildActivity(AccountLoginActivity.class).setup();
        assertEquals("lily2026", ((FXInputEditText) screen.get().findViewById(R.id.fx_username_edit)).getText());
        login(screen.get(), "mona2026", "pass7777");
        AccountLoginActivity mine = screen.get();
        LoginScreens.await(() -> UserSession.isLoggedIn() && mine.isFinishing());
        assertEquals(mona.id, UserSession.getAccountId());

        screen.pause().stop().destroy();
        AppHelper.logoutUser(start.get());
        screen = Robolectric.buildActivity(AccountLoginActivity.class).setup();
        AccountLoginActivity picker = screen.get();
        FXInputEditText name = picker.findViewById(R.id.fx_username_edit);
        assertEquals("mona2026", name.getText());
        MobileCodeLoginTest.tap(name.getArrowIcon());
        ListView users = picker.findViewById(R.id.login_users_listview);
        assertEquals(2, users.getAdapter().getCount());
        users.performItemClick(null, 1, 1);
        assertEquals("lily2026", name.getText());
        MobileCodeLoginTest.tap(picker.findViewById(R.id.love_btn_login));
        LoginScreens.await(() -> UserSession.isLoggedIn() && picker.isFinishing());
        assertEquals(lily.id, UserSession.getAccountId());

        // The first back tells that a second one leaves the screen; the second leaves it.
        AccountLoginActivity left = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        left.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出登录", MobileCodeLoginTest.lastToast());
        assertFalse(left.isFinishing());
        left.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(left.isFinishing());
    }
}
