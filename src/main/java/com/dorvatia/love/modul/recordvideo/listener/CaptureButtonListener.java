package com.dorvatia.love.modul.recordvideo.listener;

/**
 * Click on one of the recorder's side or play buttons.
 */
public interface CaptureButtonListener {
    void onClick();
}
