/*
 * Drives the launcher activity under Robolectric through two starts. On a first start, the test
 * steps through the agreement dialog, its decline reminder, the permission confirm dialog and the
 * denied dialog, reading the newest dialog from ShadowDialog after each click. It then advances
 * the main looper by one second and expects the main frame to start, the splash to finish and the
 * agreement flag to be stored as false. A later start writes that flag and grants the three
 * permissions before setup, so no dialog shows and the same one-second wait leads to the main
 * frame.
 */
package com.dorvatia.love.modul.splash.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.dorvatia.love.MainFrameActivity;
import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.common.utils.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The launcher screen: a first start asks for the agreement and the permissions before it goes on
 * to the main frame; a later start goes straight on.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends WithStandInServer {

    /**
     * Both tests start the activity with the MAIN/LAUNCHER intent, so it is built the way the home
     * screen launches it.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void firstStartAsksAgreementAndPermissionsThenOpensMainFrame() {
        // setup() runs the activity through create, start and resume, so the first dialog is
        // already showing when it returns.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();

        Dialog agreement = ShadowDialog.getLatestDialog();
        // Nothing has written the agreement key yet in this test, so the agreement dialog is the
        // first one shown.
        assertTrue(agreement instanceof AgreementDialog);
        // Declining shows the reminder and keeps the app closed.
        agreement.findViewById(R.id.fa_agreement_cancel).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AgreementCancelDialog);
        // After the decline, no activity has been started from the splash.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        // The agreement dialog is clicked again after its reminder; OK on it still leads to the
        // permission step.
        agreement.findViewById(R.id.fa_agreement_ok).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof PermissionConfirmDialog);
        ask.findViewById(R.id.fa_splash_permission_intro_cancel_btn).performClick();
        // Refused: the dialog that explains the permissions, and the app goes on without them.
        Dialog denied = ShadowDialog.getLatestDialog();
        assertTrue(denied instanceof PermissionDeniedDialog);
        // Cancelling the denied dialog lets the start go on without the permissions.
        denied.findViewById(R.id.fa_splash_permission_cancel_btn).performClick();

        // Advancing the main looper's clock by 1000 ms runs the posted work that is due by then,
        // and the start of the main frame is among it; the next check expects it to be recorded.
        MainThread.idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainFrameActivity.class.getName(), next.getComponent().getClassName());
        // Once the splash hands over to the main frame, it finishes itself.
        assertTrue(splash.get().isFinishing());
        // The stored value must come back false. The default true is returned only when the key is
        // missing, so this shows the first start wrote the key.
        assertFalse((Boolean) SharedPrefs.readSharedData(RuntimeEnvironment.getApplication(), "has_agreement_update_key", true));
    }

    @Test
    public void laterStartWithPermissionsGoesStraightOn() {
        Application app = RuntimeEnvironment.getApplication();
        // Writing the flag as false marks the agreement as already accepted before the activity is
        // built.
        SharedPrefs.writeSharedData(app, "has_agreement_update_key", false);
        // With these three permissions granted, the splash asks for nothing, as the null dialog
        // check below expects.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE");

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        assertNull(ShadowDialog.getLatestDialog());

        // The same one-second advance as in the first test lets the delayed start of the main
        // frame run.
        MainThread.idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainFrameActivity.class.getName(), next.getComponent().getClassName());
    }
}
