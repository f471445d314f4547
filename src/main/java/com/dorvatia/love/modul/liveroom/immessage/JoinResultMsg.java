package com.dorvatia.love.modul.liveroom.immessage;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * Result of a seat application. It holds the new member, the member stepping down, the room, the
 * application id, a 0 or 1 verification result and a position. toString prints newKugouId, roomId,
 * applyId and verifyResult.
 */
public class JoinResultMsg implements Entity{
    public long newKugouId; // 新成员
    public long oldKugouId; // 退位成员
    public long roomId;
    public long applyId;
    public int verifyResult; // 0:拒绝，1:同意
    public int position;

    @Override
    public String toString() {
        return "JoinResultMsg{" +
                "newKugouId=" + newKugouId +
                ", roomId=" + roomId +
                ", applyId=" + applyId +
                ", verifyResult=" + verifyResult +
                '}';
    }
}
