package com.dorvatia.love.modul.liveroom.event;

/**
 * The price of a seat changed: the seats' join buttons show it again.
 */
public class JoinPriceEvent {
}
