package com.dorvatia.love.modul.liveroom.gift.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.modul.liveroom.gift.GifConfig;
import com.dorvatia.love.modul.liveroom.gift.service.download.entity.AnimationDownloadItem;
import com.dorvatia.love.modul.utils.Md5Utils;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The big gifts' animation packs: once the app has started (CPApplication inits the manager), the
 * main screen's startDownload asks for the list of packs, downloads each zip, unpacks it, renames
 * its config to its md5 name and reads it, so the gift's animation can be played.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimationDownloadManagerTest extends WithStandInServer {

    /** The device: on Wi-Fi, and the downloader's service bound as the system would. */
    public static void onWifiWithTheDownloaderBound() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Class<? extends Service> downloader = FileDownloadService.SeparateProcessService.class;
        IBinder binder = Robolectric.buildService(downloader).create().get().onBind(new Intent(app, downloader));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, downloader), binder);
    }

    @Test
    public void thePacksAreDownloadedAndReadyToPlay() throws Exception {
        onWifiWithTheDownloaderBound();

        AnimationDownloadManager manager = AnimationDownloadManager.getInstance();
        manager.startDownload();
        for (int i = 0; i < 3000 && !(manager.hasResource(4, false) && manager.hasResource(5, false)); i++) {
            Thread.sleep(20);
            MainThread.idleFor(Duration.ofMillis(100));
        }

        AnimationDownloadItem car = manager.getDownloadItem(4);
        assertNotNull(car);
        assertTrue(car.hasDownload && car.isCanPlay);
        assertEquals(18, manager.getAnimationType(4));
        assertNotNull(car.svgaConfigModel);
        List<String> files = Arrays.asList(new File(GifConfig.INSTANCE.animResRootPath + car.animDirPath).list());
        assertTrue(files.contains(Md5Utils.md5("config.txt")));
        assertFalse(files.contains("config.txt"));
        assertTrue(manager.hasResource(5, false));
        // a small gift has no pack
        assertFalse(manager.hasResource(1, false));
    }
}
