package com.dorvatia.love.modul.recordvideo.listener;

/**
 * The confirm controls shown after a take: record again, or keep the take.
 */
public interface TypeListener {
    void onRetake();

    void onConfirm();
}
