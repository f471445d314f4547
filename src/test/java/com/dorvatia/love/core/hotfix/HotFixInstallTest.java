package com.dorvatia.love.core.hotfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dorvatia.love.core.hotfix.event.FixLevelEvent;
import com.dorvatia.love.core.hotfix.tinker.HotFixTinkerManager;
import com.dorvatia.love.core.hotfix.tinker.TinkerResultService;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tinkerpatch.sdk.loader.TinkerPatchApplicationLike;
import com.zaltatro.common.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import de.greenrobot.event.EventBus;

/**
 * A downloaded patch (cache/VERSION/patch.apk) is installed through Tinker, the result service
 * deletes the raw file and tells the app the saved fix level so it can ask for a restart; with no
 * patch file nothing is installed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HotFixInstallTest {

    private FixLevelEvent heard;

    public void onEvent(FixLevelEvent event) {
        heard = event;
    }

    @Test
    public void downloadedPatchIsInstalledAndTheFixLevelAnnounced() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHelper.init(app);
        EventBus.getDefault().register(this);
        HotFixTinkerManager.installPatch(TinkerPatchApplicationLike.getTinkerPatchApplicationLike());

        HotFixTinkerManager.installPatchDefault();
        Thread.sleep(200);
        assertNull(shadowOf(app).getNextStartedService());

        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        String cache = app.getExternalCacheDir() != null ? app.getExternalCacheDir().getPath() : app.getCacheDir().getPath();
        File patch = new File(cache + File.separator + version + File.separator + "patch.apk");
        patch.getParentFile().mkdirs();
        Files.write(patch.toPath(), "patch-1".getBytes(StandardCharsets.UTF_8));
        HotFixTinkerManager.saveFixLevel(2);
        HotFixTinkerManager.installPatchDefault();

        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        assertEquals(TinkerResultService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(TinkerResultService.class, started).create().get().onPatchResult(
                (com.tencent.tinker.lib.service.PatchResult) started.getSerializableExtra("result"));

        assertFalse(patch.exists());
        File installed = Tinker.with(app).getInstalledPatch();
        assertTrue(installed.isFile() && installed.getParentFile().equals(Tinker.with(app).getPatchDirectory()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(heard);
        assertEquals(2, heard.level);
        EventBus.getDefault().unregister(this);
    }
}
