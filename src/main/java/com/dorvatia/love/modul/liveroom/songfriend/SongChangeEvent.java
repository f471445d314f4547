package com.dorvatia.love.modul.liveroom.songfriend;

/**
 * The song that is sung in the room changed; SongLyricHelper plays it and shows its lyrics.
 */
public class SongChangeEvent {
    public String singerName;
    public String songName;
    public String songHash;
    public int bitRate;
    public int songId;
    public boolean forceRestart;
    public long streamPtr;
    public boolean ignored;
    public String tag;
    public long fileSize;
}
