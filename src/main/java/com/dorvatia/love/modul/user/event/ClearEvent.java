/*
 * Event with no fields; only its class carries the signal.
 */
package com.dorvatia.love.modul.user.event;

public class ClearEvent {
}
