package com.dorvatia.love.modul.liveroom.event;

/**
 * The mic price was loaded again before accepting an invite.
 */
public class MicStateRefreshEvent extends MicStateChangedEvent {
}
