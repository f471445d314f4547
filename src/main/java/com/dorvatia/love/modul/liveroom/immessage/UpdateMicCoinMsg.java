/*
 * Carries a single new coin balance for the user, as a plain Entity holder that is not parcelable.
 */
package com.dorvatia.love.modul.liveroom.immessage;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * 用于接收拼唱币的更新
 */
public class UpdateMicCoinMsg implements Entity {
    public int micCoin;
    @Override
    public String toString() {
        return "UpdateMicCoinMsg{" +
                "micCoin=" + micCoin +
                '}';
    }
}
