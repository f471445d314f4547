/*
 * Signals a ranking update and holds nothing but the id of the user it concerns.
 */
package com.dorvatia.love.modul.liveroom.immessage;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * 排行榜更新的消息
 */
public class UpdateRankMsg implements Entity {
    public long kugouId;
    @Override
    public String toString() {
        return "UpdateRankMsg{" +
                "kugouId=" + kugouId +
                '}';
    }
}
