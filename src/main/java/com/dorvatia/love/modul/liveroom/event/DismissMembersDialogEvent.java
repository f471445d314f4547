package com.dorvatia.love.modul.liveroom.event;

/**
 * Closes the group members dialog of GroundDialogDelegate.
 */
public interface DismissMembersDialogEvent {
}
