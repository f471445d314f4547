/*
 * Handles a user's request to sing a song. It refuses while a held request blocks changing songs
 * or a countdown runs. It starts a download when the file is not already downloaded and verified,
 * and then posts a song event on the event bus. The short overload passes false for autoPlay and
 * autoReady.
 */
package com.dorvatia.love.modul.liveroom.songfriend;

import android.content.Context;
import android.text.TextUtils;

import com.dorvatia.love.core.ToastUtils;

/**
 * 歌曲请求中介
 */
public class SongRequester {
    public static void requestSong(Context context, String songId, String songHash, String songName, int sort, int state, int playTime, boolean isSkip, long newStartTime) {
        requestSong(context, songId, songHash, songName, sort, state, playTime, isSkip, newStartTime, false, false);
    }

    /**
     * 歌曲请求
     */
    public static void requestSong(Context context, String songId, String songHash, String songName, int sort, int state, int playTime, boolean isSkip, long newStartTime, boolean autoPlay, boolean autoReady) {
        DownloadController downloadController = DownloadController.getInstance(context);
        DownloadItem item = downloadController.getDownloadItem(songHash);

        // Both guards apply only while SongRoomState holds a song request; with none held, the
        // request always goes on.
        if (SongRoomState.hasSongRequest() && !SongRoomState.canChangeSong) {
            ToastUtils.showShort(context, "正在唱歌");
            return;
        }

        if (SongRoomState.hasSongRequest() && SongRoomState.countingDown) {
            ToastUtils.showShort(context, "正在倒计时不能换歌");
            return;
        }

        // 已经下载完成
        if (item != null && !TextUtils.isEmpty(item.getPath()) && item.getStatus() == 1) {
            // A stored item whose file fails the hash check has already been deleted by the
            // verifier. It is set to status 2 and downloaded again, but only when no song request
            // is held, and the event is still posted before returning.
            if (!SongFileVerifier.isValidFile(item.getPath(), item.getHash())) {
                ToastUtils.showShort(context, "文件不存在，重新下载");
                if (!SongRoomState.hasSongRequest()) {
                    if (item != null) {
                        item.setStatus(2);
                    }
                    downloadController.startDownload(songHash, songName, songId, state , playTime , isSkip , newStartTime);
                }
                SongRoomState.postSongEvent(songId, songHash, songName, sort , state , newStartTime , autoReady, "", 0 , false);
                return;
            }
        } else {
            // Items that are missing, have no path or are not at status 1 are downloaded the same
            // way, again only when no song request is held.
            if (!SongRoomState.hasSongRequest()) {
                if (item != null) {
                    item.setStatus(2);
                }
                downloadController.startDownload(songHash, songName, songId, state , playTime , isSkip , newStartTime);
            }
        }

        // A verified download skips the download and only posts the event, with an empty
        // krcFilePath, zero highNoteTime and isDCOut false.
        SongRoomState.postSongEvent(songId, songHash, songName, sort , state , newStartTime , autoReady, "", 0, false);
    }
}
