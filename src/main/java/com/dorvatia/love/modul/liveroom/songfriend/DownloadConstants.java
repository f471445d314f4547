package com.dorvatia.love.modul.liveroom.songfriend;

/**
 * Values shared by the song downloads and the lyric panel.
 */
public class DownloadConstants {
    /** No song type set. */
    public static final int DEFAULT_VALUE = -1;
}
