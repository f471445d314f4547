/*
 * Runs HotFixService twice against the test server. With nothing published, the service must stop
 * itself and the saved id stays 0. After patch 3 at level 2 is published for this app's version
 * code, the service must start TinkerResultService and save id 3. The test then drives that result
 * service by hand with the PatchResult taken from the intent and checks that an installed patch
 * file exists. Last, it waits for a FixLevelEvent on the default EventBus, which reaches this
 * object through onEvent.
 */
package com.dorvatia.love.core.hotfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.core.hotfix.event.FixLevelEvent;
import com.dorvatia.love.core.hotfix.tinker.TinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.tinker.Tinker;
import com.zaltatro.common.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.ref.Reference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import de.greenrobot.event.EventBus;

/**
 * The hot-fix service asks the stand-in for a patch of this app version, downloads and unpacks
 * it, installs it through Tinker and saves its id; the app hears the patch's fix level. With no
 * newer patch the service stops without installing.
 */
@RunWith(RobolectricTestRunner.class)
public class HotFixFlowTest extends WithStandInServer {

    private FixLevelEvent heard;

    /**
     * EventBus calls this for each FixLevelEvent posted while the object is registered; the latest
     * event overwrites any earlier one.
     */
    public void onEvent(FixLevelEvent event) {
        heard = event;
    }

    @Test
    public void patchFromTheStandInIsInstalledAndAnnounced() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
        int version = AppHelper.getVersionCode();

        // startCommand(0, 1) starts with no flags and start id 1; the second run uses start id 2.
        HotFixService first = Robolectric.buildService(HotFixService.class, new Intent()).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(first).isStoppedBySelf());
        assertEquals(0, HotFixPrefs.getSavedPatchId());

        HttpURLConnection publish = (HttpURLConnection) new URL("http://update.example/hotfix/publish?id=3&level=2&appVersion=" + version).openConnection();
        publish.setDoOutput(true);
        publish.setRequestMethod("POST");
        try (OutputStream out = publish.getOutputStream()) {
            out.write("patch-3".getBytes("UTF-8"));
        }
        assertEquals(200, publish.getResponseCode());

        // The service's handler holds it weakly; the system holds a started service, so the test does too.
        HotFixService second = Robolectric.buildService(HotFixService.class, new Intent()).create().startCommand(0, 2).get();
        // A one-slot array lets the lambda keep the matching intent; every other started service
        // polled off the queue is skipped.
        Intent[] result = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && next.getComponent() != null
                    && TinkerResultService.class.getName().equals(next.getComponent().getClassName())) {
                result[0] = next;
            }
            return result[0] != null;
        });
        // The fence keeps second reachable until this point; without it the service could be
        // collected right after it is built, before the wait ends.
        Reference.reachabilityFence(second);
        assertEquals(3, HotFixPrefs.getSavedPatchId());
        Robolectric.buildService(TinkerResultService.class, result[0]).create().get()
                .onPatchResult((PatchResult) result[0].getSerializableExtra("result"));
        assertTrue(Tinker.with(app).getInstalledPatch().isFile());
        // Gives up to three seconds of main-thread time for the level event to be posted.
        MainThread.idleFor(Duration.ofSeconds(3));
        assertNotNull(heard);
        assertEquals(2, heard.level);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Polls up to 3000 times, each a 20 ms sleep followed by a main-thread idle, so about a minute
     * at most. The final assert turns a timeout into a test failure.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            MainThread.idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
