package com.dorvatia.love.modul.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The version check: a newer release on the server opens the update screen with it; the version
 * the app runs is told to be the newest.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDelegateTest extends WithStandInServer {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerReleaseOpensTheUpdateScreen() throws Exception {
        FragmentActivity settings = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        int running = AppHelper.getVersionCode();

        new UpdateDelegate(settings).checkUpdate(true);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(settings.getString(R.string.fa_is_now),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.fa_toast_message)).getText().toString());
        assertEquals(null, shadowOf(settings).getNextStartedActivity());

        server.area(AppHandler.class).latestVersion = running + 1;
        new UpdateDelegate(settings).checkUpdate(true);
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals(UpdateActivity.class.getName(), next[0].getComponent().getClassName());
        VersionEntity offered = next[0].getParcelableExtra("version_data");
        assertEquals(running + 1, offered.getNewVersion());
        assertTrue(offered.getDownloadUrl().endsWith("app-" + (running + 1) + ".apk"));
    }
}
