/*
 * Message that the system has taken a user off the mic, carrying the user id, the room id and the
 * text to show.
 */
package com.dorvatia.love.modul.liveroom.immessage;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * 系统让用户下麦的消息
 */
public class SystemLevalMicMsg  implements Entity {
    public String msg;
    public long kugouId;
    public long roomId;
    public String kickOutMsg;
    @Override
    public String toString() {
        return "SystemLevalMicMsg{" +
                "kugouId=" + kugouId +
                ", roomId=" + roomId +
                ", kickOutMsg='" + kickOutMsg + '\'' +
                '}';
    }
}
