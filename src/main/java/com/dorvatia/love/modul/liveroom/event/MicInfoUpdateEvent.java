package com.dorvatia.love.modul.liveroom.event;

/**
 * The mic price or room mode changed after a one-minute invite.
 */
public class MicInfoUpdateEvent extends MicStateChangedEvent {
}
