package com.dorvatia.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.dorvatia.love.modul.splash.ui.SplashActivity;
import com.dorvatia.love.modul.user.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/**
 * The app starts as its host starts it: CPApplication, then the launcher screen, whose agreement
 * and permission dialogs lead to the main frame once the user agrees and the system grants; a
 * user who disagrees stays out of the app. The test screen's login button opens the login.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartJobTest extends WithStandInServer {

    @Test
    public void launcherLeadsToTheMainFrameOnceAgreedAndGranted() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(CPApplication.class, app.getClass());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        tap(ShadowDialog.getLatestDialog(), R.id.fa_agreement_ok);
        tap(ShadowDialog.getLatestDialog(), R.id.fa_splash_permission_intro_confirm_btn);
        // The permission screen asks the system; the system (the host) grants.
        Intent ask = nextInAppActivity(app);
        assertNotNull(ask);
        Activity asking = Robolectric.buildActivity(activityClass(ask), ask).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(asking).getLastRequestedPermission();
        assertNotNull(asked);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        asking.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        shadowOf(Looper.getMainLooper()).idle();
        splash.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = nextInAppActivity(app);
        assertNotNull(next);
        assertEquals(MainFrameActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void disagreeingKeepsTheUserOutAndTheLoginButtonOpensLogin() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class).setup();
        tap(ShadowDialog.getLatestDialog(), R.id.fa_agreement_cancel);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(nextInAppActivity(app));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.cp_login_btn).performClick();
        Intent login = nextInAppActivity(app);
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Intent nextInAppActivity(Application app) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                return next;
            }
        }
        return null;
    }

    private static void tap(Dialog dialog, int id) {
        assertNotNull(dialog);
        View v = dialog.findViewById(id);
        assertNotNull(v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
