/*
 * Holds song-room state in static volatile fields that any thread may read and write, and
 * broadcasts song events. hasSongRequest, isSinging and getSongReqtInfo all read the one held
 * request object. postSongEvent wraps its arguments in a SongEvent and posts it on the default
 * EventBus.
 */
package com.dorvatia.love.modul.liveroom.songfriend;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SongRoomState {
    public static volatile boolean enabled = true;
    public static volatile boolean canChangeSong;
    public static volatile boolean countingDown;
    public static volatile boolean ready;
    /** Set while the room changes from one song to the next. */
    public static volatile boolean switchingSong;

    private static volatile SongReqtInfo songReqtInfo;

    private static List<Object> eventList = new ArrayList<Object>();

    /**
     * True only when a request object is held and its reqtEntity is set; a held request with a
     * null entity counts as no request.
     */
    public static boolean hasSongRequest() {
        return songReqtInfo != null && songReqtInfo.reqtEntity != null;
    }

    /**
     * Checks singingSong on the same held request and does not depend on reqtEntity being set.
     */
    public static boolean isSinging() {
        return songReqtInfo != null && songReqtInfo.singingSong != null;
    }

    public static SongReqtInfo getSongReqtInfo() {
        return songReqtInfo;
    }

    /**
     * 发送歌曲事件
     */
    public static void postSongEvent(String songId, String hash, String songName, int state, int sort, long newStartTime, boolean isMute, String krcFilePath, long highNoteTime, boolean isDCOut) {
        SongEvent songEvent = new SongEvent(songId, hash, songName, state, sort, newStartTime, isMute, krcFilePath, highNoteTime, isDCOut);
        EventBus.getDefault().post(songEvent);
    }
}
