package com.dorvatia.love.modul.liveroom.event;

/**
 * The mic state or price changed: the join buttons are updated.
 */
public class MicStateChangedEvent extends JoinPriceEvent {
}
