package com.dorvatia.love.modul.liveroom.event;

/**
 * Reloads the recommended invite list.
 */
public class InviteListRefreshEvent {
}
