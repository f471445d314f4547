/*
 * Writes a small file to the app's files directory and checks it against its own MD5. The
 * upper-cased hash passes and the file stays. After one byte is appended, the same hash fails and
 * the file is deleted.
 */
package com.dorvatia.love.modul.liveroom.songfriend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvatia.love.modul.utils.Md5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A downloaded song is kept only while its bytes match its hash (the MD5, in either case).
 */
@RunWith(RobolectricTestRunner.class)
public class SongFileVerifierTest {

    @Test
    public void aSongWhoseBytesChangedIsRejectedAndDeleted() throws Exception {
        File song = new File(RuntimeEnvironment.getApplication().getFilesDir(), "song.mp3");
        Files.write(song.toPath(), "song".getBytes(StandardCharsets.UTF_8));
        String hash = Md5Utils.getFileMd5(song);

        assertTrue(SongFileVerifier.isValidFile(song.getPath(), hash.toUpperCase()));
        assertTrue(song.exists());

        Files.write(song.toPath(), "songs".getBytes(StandardCharsets.UTF_8));
        assertFalse(SongFileVerifier.isValidFile(song.getPath(), hash));
        assertFalse(song.exists());

        // Both calls run on paths where no file exists, the first because the check above deleted
        // it.
        assertFalse(SongFileVerifier.isValidFile(song.getPath(), ""));
        assertFalse(SongFileVerifier.isValidFile(new File(song.getParent(), "none.mp3").getPath(), hash));
    }
}
