/*
 * Records a user leaving a seat, with the user id, the room id and the seat position. toString
 * prints position first.
 */
package com.dorvatia.love.modul.liveroom.immessage;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class LeaveMicBySelfMsg implements Entity {
    public long kugouId;
    public long roomId;
    public int position;

    @Override
    public String toString() {
        return "LeaveMicBySelfMsg{" +
                "position=" + position +
                ", roomId=" + roomId +
                ", kugouId=" + kugouId +
                '}';
    }
}
