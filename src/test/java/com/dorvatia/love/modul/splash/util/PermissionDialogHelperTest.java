/*
 * Shows the helper's permission dialog on a bare activity, taps its confirm button and idles the
 * main thread. It then builds the PermissionActivity that was started and checks which permissions
 * it asks the system for. CAMERA is granted beforehand, so the request must hold the storage,
 * phone-state and audio permissions and leave CAMERA out.
 */
package com.dorvatia.love.modul.splash.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.zaltatro.common.permission.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** 去开启 on the permission dialog asks the system for the manifest's permissions not yet held. */
@RunWith(RobolectricTestRunner.class)
public class PermissionDialogHelperTest {

    @Test
    public void openAsksTheSystemForTheManifestsPermissionsNotYetHeld() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting CAMERA first makes it a manifest permission that is already held, which the
        // request must skip.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A plain Activity is enough to host the dialog for this path.
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionDialogHelper.showStoragePermissionDialog(splash, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.fa_splash_permission_confirm_btn).performClick();
        // Idling runs the posted work, so the start of PermissionActivity is recorded before it is
        // read.
        MainThread.idle();

        // The request is read from the application's record of started activities.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        // Building the activity with that intent makes it issue its permission request, which the
        // shadow keeps as the last one.
        Activity asking = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(asking).getLastRequestedPermission();
        List<String> names = Arrays.asList(asked.requestedPermissions);
        // containsAll rather than equality, so further manifest permissions in the request do not
        // fail the test.
        assertTrue(names.containsAll(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO)));
        assertFalse(names.contains(Manifest.permission.CAMERA));
    }
}
