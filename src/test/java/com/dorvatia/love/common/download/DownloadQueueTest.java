/*
 * Posts patch bytes under id 7 to the test server's hotfix publish endpoint. It then asks the
 * DownloadQueue singleton to fetch 7.zip into the cache's BigGift folder and checks that the
 * archive holds the posted bytes as patch.apk. Two failing calls follow, one for an id the server
 * never got and one for a queue name the queue doesn't know; each returns -1.
 */
package com.dorvatia.love.common.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.dorvatia.love.WithStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The big-gift download queue fetches a file from the stand-in into the asked folder; a file the
 * server doesn't have, or a queue that doesn't exist, fails without leaving a file.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest extends WithStandInServer {

    @Test
    public void fileIsFetchedFromTheStandInIntoTheFolder() throws Exception {
        byte[] content = "gift-animation-bytes".getBytes("UTF-8");
        // The POST body is the raw content, and the server hands it back inside a zip, as the
        // entry check below shows.
        HttpURLConnection publish = (HttpURLConnection) new URL("http://update.example/hotfix/publish?id=7&level=1&appVersion=1").openConnection();
        publish.setDoOutput(true);
        publish.setRequestMethod("POST");
        try (OutputStream out = publish.getOutputStream()) {
            out.write(content);
        }
        assertEquals(200, publish.getResponseCode());

        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "BigGift");
        DownloadQueue queue = DownloadQueue.getInstance().init();

        // A return of 0 means success, and the file is read right after, so the download must be
        // finished by the time addTask returns.
        assertEquals(0, queue.addTask("7.zip", "http://update.example/hotfix/7.zip", dir, "FxBigGiftQueue", 0));
        File zip = new File(dir, "7.zip");
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            ZipEntry entry = in.getNextEntry();
            assertEquals("patch.apk", entry.getName());
            assertArrayEquals(content, in.readAllBytes());
        }
        // No 7.zip.tmp may be left in the folder after a successful fetch.
        assertFalse(new File(dir, "7.zip.tmp").exists());

        assertEquals(-1, queue.addTask("8.zip", "http://update.example/hotfix/8.zip", dir, "FxBigGiftQueue", 0));
        // A failed fetch must leave no target file behind.
        assertFalse(new File(dir, "8.zip").exists());
        assertEquals(-1, queue.addTask("7.zip", "http://update.example/hotfix/7.zip", dir, "NoSuchQueue", 0));
    }
}
