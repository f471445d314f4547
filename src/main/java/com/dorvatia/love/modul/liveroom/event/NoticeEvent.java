/*
 * Has no fields, so only its type distinguishes one instance's meaning.
 */
package com.dorvatia.love.modul.liveroom.event;

public class NoticeEvent {
}
