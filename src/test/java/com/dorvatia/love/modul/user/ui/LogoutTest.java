package com.dorvatia.love.modul.user.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.auth.SmsApi;
import com.dorvatia.love.modul.user.entity.LoginState;
import com.dorvatia.love.modul.user.login2.LoginListener;
import com.dorvatia.love.stubserver.UserHandler;
import com.zaltatro.common.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Logout (as the settings page runs it once the user confirms): the session is cleared and the
 * stored login no longer logs in by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends WithStandInServer {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Logged in by mobile code, as the login screen does.
        new SmsApi(app).sendSmsCode("13900139000", 5, null, null, new SmsApi.SendCallback() {
            public void onSuccess(int count, int businessId) {
            }

            public void onFailure(int errorCode, String errorMsg) {
            }

            public void onNotLoggedIn() {
            }
        });
        UserHandler sms = server.area(UserHandler.class);
        await(() -> sms.codeSentTo("13900139000") != null);
        AtomicBoolean loggedIn = new AtomicBoolean();
        com.dorvatia.love.modul.user.session.UserSession.loginByToken(app, "13900139000",
                sms.codeSentTo("13900139000"), false, 0, new LoginListener() {
                    public void onFinish() {
                    }

                    public void onError(int code, String message, String detail) {
                    }

                    public void onSuccess(LoginState state) {
                        loggedIn.set(true);
                    }
                });
        await(loggedIn::get);
        assertTrue(UserSession.isLoggedIn());
        assertTrue(com.dorvatia.love.modul.user.session.UserSession.loadUser(app).isAutoLogin());

        // What the settings page's logout button runs once the user confirms.
        AppHelper.logoutUser(app);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(UserSession.isLoggedIn());
        assertFalse(com.dorvatia.love.modul.user.session.UserSession.loadUser(app).isAutoLogin());
    }
}
