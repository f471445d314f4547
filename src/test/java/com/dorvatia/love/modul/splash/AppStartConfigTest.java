/*
 * Asks the start-up config and the version check of a server area and waits for the answers. Each
 * test sets values on the server's AppHandler, makes the request and pumps the main looper until
 * the result shows. Then it checks what the app stored: the splash config's fields and shared
 * preferences in one test, and the version entity handed to the callback in the other.
 */
package com.dorvatia.love.modul.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.SafeApiCallback;
import com.dorvatia.love.modul.user.entity.VersionEntity;
import com.dorvatia.love.stubserver.AppHandler;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The server config of the app's start (CPApplication from the manifest): the splash's app config
 * and the version check, asked the app's own way (LiveApiRequests, FxHttpClient, OkHttp, Gson)
 * and answered by the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppStartConfigTest extends WithStandInServer {

    @Test
    public void theSplashAppliesTheServersConfigAndKeepsANewerAgreement() {
        // The server announces agreement version 2, whose content the test expects to be stored.
        server.area(AppHandler.class).agreementVersion = 2;
        SplashConfig config = SplashConfig.getInstance();
        config.requestAppConfig();
        // The user-task flag turning on is the sign that the answer has been applied.
        await(config::isUserTaskEnabled);
        assertEquals(Arrays.asList("你好", "很高兴认识你", "可以交个朋友吗"), config.getQuickChatTexts());
        assertTrue(config.isMessageSendPicsOpen());
        Application app = RuntimeEnvironment.getApplication();
        // The update flag and the agreement text end up in shared preferences.
        assertEquals(true, SharedPrefs.readSharedData(app, "has_agreement_update_key", false));
        assertTrue(((String) SharedPrefs.readSharedData(app, "agreement_content_key", "")).contains("第2版"));
    }

    @Test
    public void versionCheckComparesTheRunningVersionWithTheNewestRelease() {
        AppHandler releases = server.area(AppHandler.class);
        // The server's versions are set one above the version that is running, so the minimum is
        // higher than the running version.
        int running = AppHelper.getVersion();
        releases.latestVersion = running + 1;
        releases.minVersion = running + 1;
        AtomicReference<VersionEntity> got = new AtomicReference<>();
        LiveApiRequests.queryAppVersion(new SafeApiCallback<VersionEntity>() {
            @Override
            public void handleData(VersionEntity data) {
                got.set(data);
            }

            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<VersionEntity>> response) {
                // A reply without data fails the test, with the body and the error in the message.
                throw new AssertionError("no data: " + response.body + " " + response.error);
            }
        });
        await(() -> got.get() != null);
        VersionEntity version = got.get();
        // With these numbers the entity reports isNew as false, asks for a forced update, and
        // gives running + 1 as the new version.
        assertFalse(version.isNew());
        assertTrue(version.needForceUpdate());
        assertEquals(running + 1, version.getNewVersion());
    }

    /** Runs the main looper until done holds: the answers come back on the app's own threads. */
    private static void await(BooleanSupplier done) {
        // The deadline is 60 s of wall time from the call.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            MainThread.idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop, so a timeout fails here and a late answer still
        // passes.
        assertTrue("no answer within 15 s", done.getAsBoolean());
    }
}
