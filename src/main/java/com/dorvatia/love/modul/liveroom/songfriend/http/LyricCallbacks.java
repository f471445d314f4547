/*
 * Adapts the generic byte callback to lyric terms: onSuccess passes the downloaded bytes to
 * onLyricLoaded, and onFailure passes the code and message to onLyricError unchanged.
 */
package com.dorvatia.love.modul.liveroom.songfriend.http;

/**
 * Lyric download callbacks, handed to KrcLyricsProtocol as its byte callback.
 */
public class LyricCallbacks {

    public abstract static class LyricsCallback implements HttpCallbacks.ByteCallback {
        public abstract void onLyricLoaded(byte[] lyricData);

        public abstract void onLyricError(int code, String message);

        @Override
        public void onSuccess(byte[] data) {
            onLyricLoaded(data);
        }

        @Override
        public void onFailure(int code, String message) {
            onLyricError(code, message);
        }
    }
}
