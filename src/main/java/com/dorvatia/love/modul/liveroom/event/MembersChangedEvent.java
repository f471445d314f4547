package com.dorvatia.love.modul.liveroom.event;

/**
 * The members of the room's group changed: the members list reloads.
 */
public class MembersChangedEvent {
}
