/*
 * Drives logout through the settings page reached from the main frame's "me" tab. It starts from a
 * user that LoginScreens.newWeChatUser has logged in with automatic login stored. The confirmation
 * dialog is answered twice, in order: first declined, then accepted, so the declined case is
 * checked while a session still exists. Two UserSession classes are used: the fully qualified one
 * reads the stored login, and the imported one answers whether a session is live.
 */
package com.dorvatia.love.modul.user.ui;

import static com.dorvatia.love.modul.user.ui.MobileCodeLoginTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.modul.me.ui.SettingActivity;
import com.dorvatia.love.modul.user.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Logout from the settings page: declining the confirmation keeps the user in; confirming ends the
 * session, the stored login no longer logs in by itself, and the page closes back to the main frame.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends WithStandInServer {

    @Test
    public void logoutFromSettingsEndsTheSession() throws Exception {
        LoginScreens.newWeChatUser(server, "Mei");
        Activity main = LoginScreens.main;
        Application app = RuntimeEnvironment.getApplication();
        // The stored user must start with auto login on, or the final auto-login assertion would
        // prove nothing.
        assertTrue(com.dorvatia.love.modul.user.session.UserSession.loadUser(app).isAutoLogin());

        tap(main.findViewById(R.id.cp_main_bottom_tab_me));
        tap(main.findViewById(R.id.cp_main_me_setting_layout));
        // The settings tap only records an intent, so the activity is built from that intent by
        // hand.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();

        tap(settings.findViewById(R.id.cp_setting_logout_tv));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // button3 is an alert dialog's neutral button, and pressing it must leave the session in
        // place.
        confirm.findViewById(android.R.id.button3).performClick();
        assertTrue(UserSession.isLoggedIn());

        tap(settings.findViewById(R.id.cp_setting_logout_tv));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        MainThread.idle();
        assertFalse(UserSession.isLoggedIn());
        assertTrue(settings.isFinishing());
        assertFalse(com.dorvatia.love.modul.user.session.UserSession.loadUser(app).isAutoLogin());
    }
}
