package com.dorvatia.love.modul.liveroom.event;

/**
 * Closes the insert and coin dialogs of the cut-in apply list.
 */
public class CloseDialogsEvent {
}
