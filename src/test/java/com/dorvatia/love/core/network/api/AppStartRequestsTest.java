package com.dorvatia.love.core.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.modul.splash.entity.AppConfigEntity;
import com.dorvatia.love.modul.user.entity.VersionEntity;
import com.dorvatia.love.stubserver.AppHandler;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse2;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The requests of the app's start (app config, version check), answered by the stand-in server.
 * The requests go the app's own way: LiveApiRequests, FxHttpClient with its interceptors, the
 * OkHttp sender and the Gson converter; the app is started from its manifest (CPApplication).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppStartRequestsTest extends WithStandInServer {

    @Test
    public void appConfigIsParsedFromTheServersAnswer() {
        server.area(AppHandler.class).agreementVersion = 7;
        AtomicReference<AppConfigEntity> got = new AtomicReference<>();
        LiveApiRequests.queryAppConfig(new SafeApiCallback<AppConfigEntity>() {
            @Override
            public void handleData(AppConfigEntity data) {
                got.set(data);
            }

            @Override
            public void handleResponse(HttpResponse2<BaseResponseEntity<AppConfigEntity>> response) {
                throw new AssertionError("no data: " + response.body + " " + response.error);
            }
        });
        AppConfigEntity config = await(got);
        assertEquals(7, config.agreementVersion);
        assertTrue(config.agreementContent.contains("regist_agreement.html"));
        assertEquals("https://m.example/cterm/cupid/m/views/recharge.html", config.rechargeH5Url);
        assertEquals("online.example:1028", config.kgWebsocketAckList);
    }

    @Test
    public void versionCheckComparesTheRunningVersionWithTheNewestRelease() {
        AppHandler app = server.area(AppHandler.class);
        int running = AppHelper.getVersion();
        app.latestVersion = running + 1;
        app.minVersion = running + 1;
        AtomicReference<VersionEntity> got = new AtomicReference<>();
        LiveApiRequests.queryAppVersion(new SafeApiCallback<VersionEntity>() {
            @Override
            public void handleData(VersionEntity data) {
                got.set(data);
            }

            @Override
            public void handleResponse(HttpResponse2<BaseResponseEntity<VersionEntity>> response) {
                throw new AssertionError("no data: " + response.body + " " + response.error);
            }
        });
        VersionEntity version = await(got);
        assertFalse(version.isNew());
        assertTrue(version.needForceUpdate());
        assertEquals(running + 1, version.getNewVersion());
    }

    /** Runs the main looper until the answer's callback has run there. */
    private static <T> T await(AtomicReference<T> got) {
        long end = System.currentTimeMillis() + 15000;
        while (got.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no answer within 15 s", got.get());
        return got.get();
    }
}
