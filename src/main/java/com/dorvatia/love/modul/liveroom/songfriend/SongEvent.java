package com.dorvatia.love.modul.liveroom.songfriend;

/**
 * A song was requested in the room (posted by SongRoomState.postSongEvent). It is the song change
 * that SongLyricHelper waits for: as SongRequester passes them on, songId holds the song's name,
 * songName its singer and sort its numeric id.
 */
public class SongEvent extends SongChangeEvent {
    public final int state;
    public final long newStartTime;
    public final boolean isMute;
    public final String krcFilePath;
    public final long highNoteTime;
    public final boolean isDCOut;

    public SongEvent(String songId, String hash, String songName, int state, int sort, long newStartTime,
                     boolean isMute, String krcFilePath, long highNoteTime, boolean isDCOut) {
        this.singerName = songName;
        this.songName = songId;
        this.songHash = hash;
        this.songId = sort;
        this.state = state;
        this.newStartTime = newStartTime;
        this.isMute = isMute;
        this.krcFilePath = krcFilePath;
        this.highNoteTime = highNoteTime;
        this.isDCOut = isDCOut;
    }
}
