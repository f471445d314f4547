package com.dorvatia.love.modul.liveroom.event;

/**
 * Posted when a DialogDelegate's dialog has closed.
 */
public class DialogClosedEvent {
}
