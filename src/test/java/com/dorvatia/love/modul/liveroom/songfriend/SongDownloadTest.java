package com.dorvatia.love.modul.liveroom.songfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.modul.utils.Md5Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The song download: DownloadController hands the song to DownloadService, whose manager asks the
 * song info service for the file, downloads it and checks it against its hash (SongFileVerifier);
 * every change reaches the controller's listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class SongDownloadTest extends WithStandInServer {

    /** The first hot song's hash, from the stand-in's hot list. */
    private static String firstHotSongHash() throws Exception {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), "{\"page\":1,\"pageSize\":2}");
        Request request = new Request.Builder().url("http://api.example/cupid/song/visitorSongList").post(body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getJSONObject("data").getJSONArray("list")
                    .getJSONObject(0).getString("songHash");
        }
    }

    /** Runs the service commands the controller sent and the broadcasts until the item settles. */
    public static DownloadItem drive(Application app, DownloadController controller, String hash) throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        }
        for (int i = 0; i < 3000; i++) {
            MainThread.idle();
            DownloadItem item = controller.getDownloadItem(hash);
            if (item != null && item.getStatus() != 0 && item.getStatus() != 2) {
                return item;
            }
            Thread.sleep(20);
        }
        return controller.getDownloadItem(hash);
    }

    @Test
    public void songIsDownloadedAndVerified() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String hash = firstHotSongHash();
        DownloadController controller = DownloadController.getInstance(app);
        final List<Integer> states = new ArrayList<>();
        controller.addListener(new DownloadController.DownloadListener2() {
            @Override
            public void onDownloadChanged(DownloadItem item) {
                states.add(item.getStatus());
            }

            @Override
            public void onDownloadDeleted(String h) {
            }
        });

        controller.startDownload(hash, "邓丽君", "月亮代表我的心", 0, 0, false, 0);
        DownloadItem item = drive(app, controller, hash);

        assertNotNull(item);
        assertEquals(1, item.getStatus());
        com.dorvatia.love.im.ImTestUsers.waitFor(() -> states.contains(1)); // the broadcast may follow the status
        assertEquals(hash.toLowerCase(), Md5Utils.getFileMd5(new File(item.getPath())).toLowerCase());
        assertTrue(SongFileVerifier.isValidFile(item.getPath(), hash));

        // an unknown song fails (status 3) and leaves no file
        controller.startDownload("0123456789ABCDEF0123456789ABCDEF", "x", "y", 0, 0, false, 0);
        DownloadItem missing = drive(app, controller, "0123456789ABCDEF0123456789ABCDEF");
        assertEquals(3, missing.getStatus());
    }
}
