package com.dorvatia.love.modul.liveroom.websocket.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * Command 400200: the account was logged in elsewhere (kickOutType 2) on the given room and
 * device.
 */
public class KickEntity implements Entity {

    private long roomId;
    private String device;
    private int kickOutType;
    private String msg;

    public long getRoomId() {
        return roomId;
    }

    public String getDevice() {
        return device;
    }

    public int getKickOutType() {
        return kickOutType;
    }

    public String getMsg() {
        return msg;
    }
}
