/*
 * Holds a room's mic price as an int, explicitly zero by default.
 */
package com.dorvatia.love.modul.liveroom.entity;

/**
 * @说明: 房间K币
 */

public class RoomMicCoinEntity implements Entity {
    public int micPrice=0;
}
