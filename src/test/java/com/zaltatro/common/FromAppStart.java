package com.zaltatro.common;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the app as its host does, for the tests of the jobs that the start joins: the manifest's
 * application (CPApplication) is up; its launcher activity is created with the storage and phone
 * permissions granted, its terms are agreed to, and the screen it opens after its splash (the
 * main frame) is created too.
 */
public final class FromAppStart {

    private FromAppStart() {
    }

    /** The screen the launcher opened, created, started and resumed. */
    public static Activity mainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        // A fresh install asks to agree to the terms first.
        Dialog agreement = ShadowDialog.getLatestDialog();
        if (agreement != null && agreement.isShowing()) {
            agreement.findViewById(R.id.fa_agreement_ok).performClick();
        }
        MainThread.idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            throw new AssertionError("the launcher opened no screen");
        }
        return open(next);
    }

    /** The screen that the intent names, created, started and resumed. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
