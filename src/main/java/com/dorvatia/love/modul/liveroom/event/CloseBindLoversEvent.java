package com.dorvatia.love.modul.liveroom.event;

/**
 * Closes the lovers-binding panel of BindLoversDelegate.
 */
public interface CloseBindLoversEvent {
}
