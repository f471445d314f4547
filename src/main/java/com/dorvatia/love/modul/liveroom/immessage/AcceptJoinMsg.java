/*
 * Plain message for an accepted seat join. It holds the room, the user id, a seat position code
 * and a free-seat flag, and it has no serialisation code of its own beyond a toString that lists
 * all five fields.
 */
package com.dorvatia.love.modul.liveroom.immessage;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class AcceptJoinMsg implements Entity{
    public long roomId;
    public long kugouId;
    public int position; // 0:男 1:女 2:主持人 3:游客,旁观者
    public int isFree; // 0:没有空的坑位，1:有空的坑位

    /**
     * Starts as an empty string rather than null, so toString shows nothing after the label when
     * no nickname was set.
     */
    public String acceptUserNickname = "";

    @Override
    public String toString() {
        return "AcceptJoinMsg{" +
                "roomId=" + roomId +
                ", kugouId=" + kugouId +
                ", position=" + position +
                ", isFree=" + isFree +
                ", acceptUserNickname=" + acceptUserNickname +
                '}';
    }
}
