package com.dorvatia.love.modul.liveroom.event;

/**
 * The CP task has ended; the dialogs opened over the members list close with it.
 */
public class CpTaskEndEvent extends CloseDialogsEvent {
}
