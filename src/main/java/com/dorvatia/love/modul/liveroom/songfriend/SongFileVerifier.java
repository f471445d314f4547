/*
 * Decides whether a downloaded song file can be used by checking that it exists and that its MD5
 * equals the expected hash, ignoring case. A missing or mismatched file is deleted, while an empty
 * path or hash just returns false.
 */
package com.dorvatia.love.modul.liveroom.songfriend;

import android.text.TextUtils;

import com.dorvatia.love.modul.utils.Md5Utils;

import java.io.File;

/**
 * 歌曲文件校验
 */
public class SongFileVerifier {
    public static boolean isValidFile(String filePath, String expectedHash) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(expectedHash)) {
            return false;
        }
        final File file = new File(filePath);
        if (!file.exists() || !expectedHash.equalsIgnoreCase(Md5Utils.getFileMd5(file))) {
            file.delete();
            return false;
        }
        return true;
    }
}
