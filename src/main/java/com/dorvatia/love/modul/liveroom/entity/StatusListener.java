/*
 * Callback pair for success and failure; neither takes arguments nor returns a value.
 */
package com.dorvatia.love.modul.liveroom.entity;

public interface StatusListener {
    void onSuccess3();

    void onFailure2();
}
