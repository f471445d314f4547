/*
 * Carries the id of the user leaving the mic.
 */
package com.dorvatia.love.modul.liveroom.entity;

public class LeaveMicEntity implements Entity {
    public long kugouId;
}
