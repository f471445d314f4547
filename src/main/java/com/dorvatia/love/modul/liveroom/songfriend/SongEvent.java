package com.dorvatia.love.modul.liveroom.songfriend;

/**
 * A song was requested in the room (posted by SongRoomState.postSongEvent).
 */
public class SongEvent {
    public final String songId;
    public final String hash;
    public final String songName;
    public final int state;
    public final int sort;
    public final long newStartTime;
    public final boolean isMute;
    public final String krcFilePath;
    public final long highNoteTime;
    public final boolean isDCOut;

    public SongEvent(String songId, String hash, String songName, int state, int sort, long newStartTime,
                     boolean isMute, String krcFilePath, long highNoteTime, boolean isDCOut) {
        this.songId = songId;
        this.hash = hash;
        this.songName = songName;
        this.state = state;
        this.sort = sort;
        this.newStartTime = newStartTime;
        this.isMute = isMute;
        this.krcFilePath = krcFilePath;
        this.highNoteTime = highNoteTime;
        this.isDCOut = isDCOut;
    }
}
