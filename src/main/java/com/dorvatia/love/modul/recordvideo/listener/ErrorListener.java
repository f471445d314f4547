package com.dorvatia.love.modul.recordvideo.listener;

/**
 * The camera or the recorder failed.
 */
public interface ErrorListener {
    void onError();

    void onAudioPermissionDenied();
}
