/*
 * Seat application carrying the applicant's id and name, the room id, and isCutIn, which starts at
 * 0 (an ordinary seat request) unless set to 1. toString lists applyKugouId, roomId and isCutIn.
 */
package com.dorvatia.love.modul.liveroom.immessage;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class ApplyMsg implements Entity {
    public long applyKugouId;
    public String applyUserName;
    public long roomId;

    // 0:申请坐麦 1:插麦
    public int isCutIn = 0;

    @Override
    public String toString() {
        return "ApplyMsg{" +
                "applyKugouId=" + applyKugouId +
                ", roomId=" + roomId +
                ", isCutIn=" + isCutIn +
                '}';
    }
}
