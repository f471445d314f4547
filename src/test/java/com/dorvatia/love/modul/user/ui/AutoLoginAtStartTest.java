package com.dorvatia.love.modul.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvatia.love.MainFrameActivity;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.common.AppHelper;
import com.zaltatro.common.FromAppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The login stored by an earlier run: a later start is logged in as that user by itself; after a
 * logout it is not.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginAtStartTest extends WithStandInServer {

    @Test
    public void aLaterStartLogsInTheStoredUserUntilLogout() throws Exception {
        LoginScreens.newWeChatUser(server, "Mei");
        long mei = UserSession.getAccountId();

        // The process ends (its session is gone) and the app starts again.
        UserSession.clear();
        assertFalse(UserSession.isLoggedIn());
        assertEquals(MainFrameActivity.class, FromAppStart.mainScreen().getClass());
        assertTrue(UserSession.isLoggedIn());
        assertEquals(mei, UserSession.getAccountId());

        AppHelper.logoutUser(RuntimeEnvironment.getApplication());
        UserSession.clear();
        FromAppStart.mainScreen();
        assertFalse(UserSession.isLoggedIn());
    }
}
