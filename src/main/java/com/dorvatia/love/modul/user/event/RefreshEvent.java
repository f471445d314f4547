/*
 * Event with no fields; its class alone signals a refresh.
 */
package com.dorvatia.love.modul.user.event;

public class RefreshEvent {
}
