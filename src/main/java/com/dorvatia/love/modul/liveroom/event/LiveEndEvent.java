package com.dorvatia.love.modul.liveroom.event;

/**
 * The live has ended: the end view covers the room, so its dialogs close.
 */
public class LiveEndEvent extends DismissDialogRequestEvent implements CloseBindLoversEvent, DismissMembersDialogEvent {
}
