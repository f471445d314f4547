/*
 * Two-field message pairing a user id with a room id, with a toString that prints both.
 */
package com.dorvatia.love.modul.liveroom.immessage;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class ApplyerJoinLeaveRoomMsg implements Entity {
    public long kugouId;
    public long roomId;

    @Override
    public String toString() {
        return "ApplyerJoinLeaveRoomMsg{" +
                "kugouId=" + kugouId +
                ", roomId=" + roomId +
                '}';
    }
}
