package com.dorvatia.love.modul.recordvideo.listener;

/**
 * Leaving the recorder.
 */
public interface ReturnListener {
    void onReturn();
}
