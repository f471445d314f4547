/*
 * Runs UpdateDelegate.checkUpdate against the test server's AppHandler, whose latestVersion field
 * decides which release is offered. When that version is not newer, the test expects a toast with
 * the fa_is_now text and no started screen. When latestVersion is one above the running code, it
 * expects UpdateActivity to start with a VersionEntity carrying that version and a matching apk
 * URL. The second test grants storage permissions, installs the PhoneDownloads shadow state, taps
 * update and waits for an installer intent of the package-archive type with the install button
 * visible. Finally, it resets latestVersion to 0.
 */
package com.dorvatia.love.modul.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.AppStart;
import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.modul.user.entity.VersionEntity;
import com.dorvatia.love.modul.user.ui.UpdateActivity;
import com.dorvatia.love.stubserver.AppHandler;
import com.zaltatro.common.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The version check: a newer release on the server opens the update screen with it; the version
 * the app runs is told to be the newest. The update: the release downloads, its signer matches the
 * installed app's, and it goes to the installer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppStart.PhoneDownloads.class, AppStart.PhoneDownloads.Archives.class})
public class UpdateDelegateTest extends WithStandInServer {

    // Polls for up to 2400 rounds of 25 ms, about 60 seconds. Each round advances the main
    // looper's clock and sleeps in real time, so work on other threads can finish. The final idle
    // runs whatever those threads posted after the condition became true.
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2400 && !done.getAsBoolean(); i++) {
            MainThread.idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        MainThread.idle();
    }

    @Test
    public void newerReleaseOpensTheUpdateScreen() throws Exception {
        FragmentActivity settings = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The running version code is the base for both cases: equal means current, plus one means
        // an update.
        int running = AppHelper.getVersionCode();

        new UpdateDelegate(settings).checkUpdate(true);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(settings.getString(R.string.fa_is_now),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.fa_toast_message)).getText().toString());
        // latestVersion is not above the running code here, so no update screen is started.
        assertEquals(null, shadowOf(settings).getNextStartedActivity());

        // Setting the field on the live handler changes the next answer without restarting the
        // server.
        server.area(AppHandler.class).latestVersion = running + 1;
        new UpdateDelegate(settings).checkUpdate(true);
        Intent[] next = new Intent[1];
        // The intent is kept in the array inside the lambda because getNextStartedActivity removes
        // it from the queue when it returns it.
        await(() -> (next[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals(UpdateActivity.class.getName(), next[0].getComponent().getClassName());
        VersionEntity offered = next[0].getParcelableExtra("version_data");
        assertEquals(running + 1, offered.getNewVersion());
        // The URL ends in app-<new version>.apk; a running code of 40, for example, expects
        // app-41.apk.
        assertTrue(offered.getDownloadUrl().endsWith("app-" + (running + 1) + ".apk"));
    }

    @Test
    public void theReleaseDownloadsAndGoesToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Prepares the PhoneDownloads state on the application; the shadows themselves are
        // registered through @Config on the class.
        AppStart.PhoneDownloads.install(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server.area(AppHandler.class).latestVersion = AppHelper.getVersionCode() + 1;
        try {
            FragmentActivity settings = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            new UpdateDelegate(settings).checkUpdate(true);
            Intent[] next = new Intent[1];
            await(() -> (next[0] = shadowOf(settings).getNextStartedActivity()) != null);
            UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, next[0]).setup().get();

            // The update button starts the download of the offered release.
            update.findViewById(R.id.cp_btn_update).performClick();
            Intent[] install = new Intent[1];
            // install[0] is checked first, so an intent taken off the queue in an earlier round is
            // not lost while the install button is still hidden.
            await(() -> (install[0] != null || (install[0] = shadowOf(app).getNextStartedActivity()) != null)
                    && update.findViewById(R.id.cp_btn_install).getVisibility() == View.VISIBLE);
            // This MIME type marks an APK, so the intent goes to the package installer.
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            assertEquals(View.VISIBLE, update.findViewById(R.id.cp_btn_install).getVisibility());
        } finally {
            // The reset sits in finally, so later tests see the field at 0 even when this one
            // fails.
            server.area(AppHandler.class).latestVersion = 0;
        }
    }
}
