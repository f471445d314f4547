package com.dorvatia.love.modul.liveroom.songfriend.http;

/**
 * Callbacks of the song friend's plain HTTP requests.
 */
public class HttpCallbacks {

    /**
     * Gets the body of a successful request, or the status code and reason of a failed one.
     */
    public interface ByteCallback {
        void onSuccess(byte[] data);

        void onFailure(int code, String message);
    }
}
