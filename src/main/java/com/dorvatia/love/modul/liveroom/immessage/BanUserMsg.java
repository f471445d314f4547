/*
 * Message naming a user id and room id together with banMsg text. toString prints all three.
 */
package com.dorvatia.love.modul.liveroom.immessage;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class BanUserMsg implements Entity {
    public long kugouId;
    public long roomId;
    public String banMsg;

    @Override
    public String toString() {
        return "BanUserMsg{" +
                "kugouId=" + kugouId +
                ", roomId=" + roomId +
                ", banMsg='" + banMsg + '\'' +
                '}';
    }
}
