/*
 * Pairs a room id with its owner's id, and its toString prints both.
 */
package com.dorvatia.love.modul.liveroom.immessage;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class EndLiveMsg implements Entity {
    public long roomId;
    public long ownerKugouId;

    @Override
    public String toString() {
        return "EndLiveMsg{" +
                "roomId=" + roomId +
                ", ownerKugouId=" + ownerKugouId +
                '}';
    }

}
