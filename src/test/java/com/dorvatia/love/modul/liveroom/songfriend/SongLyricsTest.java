/*
 * Fetches the lyrics of the server's first hot song through KrcLyricsProtocol and writes the bytes
 * to a cache file. LyricController then loads the file and drives a bound StarLyricView. load()
 * clears the two fields, starts the request and pumps the main looper until one callback fills a
 * field. Each test therefore reads body or error only after load() returns. The second test asks
 * for an unknown hash and expects the failure text.
 */
package com.dorvatia.love.modul.liveroom.songfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.modul.liveroom.songfriend.http.HttpCallbacks;
import com.zaltatro.framework.lyric.LyricController;
import com.zaltatro.framework.lyric.LyricInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The song's lyrics: KrcLyricsProtocol fetches them for the song's hash, LyricController reads
 * them, and StarLyricView shows the row and word sung at the playing position.
 */
@RunWith(RobolectricTestRunner.class)
public class SongLyricsTest extends WithStandInServer {
    /**
     * Set by the success callback; the wait in load() stops once it is non-null.
     */
    private byte[] body;
    /**
     * The failure code and message joined by a space, so code -1 gives "-1 " followed by the
     * message.
     */
    private String error;

    private static JSONObject firstHotSong() throws Exception {
        RequestBody req = RequestBody.create(MediaType.parse("application/json"), "{\"page\":1,\"pageSize\":2}");
        Request request = new Request.Builder().url("http://api.example/cupid/song/visitorSongList").post(req).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getJSONObject("data").getJSONArray("list").getJSONObject(0);
        }
    }

    private void load(String keyword, long length, String hash) throws Exception {
        // Cleared before each request, so a value from an earlier call cannot end the wait at
        // once.
        body = null;
        error = null;
        new KrcLyricsProtocol().loadLyrics(keyword, length, hash, new HttpCallbacks.ByteCallback() {
            @Override
            public void onSuccess(byte[] data) {
                body = data;
            }

            @Override
            public void onFailure(int code, String message) {
                error = code + " " + message;
            }
        });
        // Up to 3000 rounds of 20 ms sleep plus a looper idle, at least a minute. On timeout both
        // fields stay null.
        for (int i = 0; i < 3000 && body == null && error == null; i++) {
            Thread.sleep(20);
            MainThread.idle();
        }
    }

    @Test
    public void lyricsAreFetchedAndFollowThePlayingPosition() throws Exception {
        JSONObject song = firstHotSong();
        // The keyword is "singer - name", the length is the list's timelength, and the hash is
        // lowercased.
        load(song.getString("singer") + " - " + song.getString("name"), song.getLong("timelength"),
                song.getString("songHash").toLowerCase());
        assertNull(error);
        File krc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.krc");
        Files.write(krc.toPath(), body);

        StarLyricView view = new StarLyricView(RuntimeEnvironment.getApplication());
        LyricController controller = LyricController.getInstance();
        controller.bindView(view);
        LyricInfo info = controller.loadLyric(krc.getPath());
        controller.setLyricData(info.lyricData);
        view.setLyricData(info.lyricData);
        String[][] words = info.lyricData.getWords();
        // Row 0 of the parsed words holds the song name and row 1 the singer, with the word pieces
        // joined without a separator.
        assertEquals(song.getString("name"), String.join("", words[0]));
        assertEquals(song.getString("singer"), String.join("", words[1]));

        // second word of the second row
        long at = info.lyricData.getRowBeginTime()[1] + info.lyricData.getWordBeginTime()[1][1] + 10;
        // The position is row 1's begin time plus word 1's offset in that row plus 10 ms. For
        // example, if the row begins at 5000 and the word at 300, the position is 5310, just
        // inside that word.
        controller.syncPosition(at);
        controller.refresh();
        assertEquals(1, view.getCurrentRowIndex());
        assertEquals(1, info.lyricData.getWordIndex());
        assertTrue(info.lyricData.isMoving());

        // Measuring and laying out at 600 by 120 gives the view a size. Drawing onto a bitmap of
        // the same size then runs its paint code, and the row count can be checked afterwards.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 120);
        view.draw(new Canvas(Bitmap.createBitmap(600, 120, Bitmap.Config.ARGB_8888)));
        assertEquals(words.length, view.getTotalRows());
    }

    @Test
    public void anUnknownSongHasNoLyrics() throws Exception {
        load("nobody - nothing", 100, "0123456789abcdef0123456789abcdef");
        // An unknown hash reaches the failure callback with code -1 and the empty-lyrics message.
        assertEquals("-1 歌词内容为空", error);
    }
}
