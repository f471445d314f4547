package com.dorvatia.love.modul.liveroom.event;

/**
 * Asks every DialogDelegate to close its dialog.
 */
public class DismissDialogRequestEvent {
}
