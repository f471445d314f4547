package com.dorvatia.love.modul.recordvideo.listener;

/**
 * Events of the record button: start, progress, end, a take shorter than the minimum, an error.
 */
public interface CaptureListener {
    void onRecordShort(long time);

    void onRecordStart();

    void onRecordEnd(long time);

    void onRecordError();

    void onRecordProgress(long time);
}
