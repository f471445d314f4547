/*
 * Pending gift notice that Gson fills from the giftNum and desc keys. When a key is absent, the
 * field keeps its preset value: 0 for giftNum and a stock prompt text for desc.
 */
package com.dorvatia.love.modul.liveroom.entity;

import com.google.gson.annotations.SerializedName;

/**
 * @说明: 待领取的礼品信息(SHC_GIFT)
 */

public class UserGiftMsg implements Entity {
    @SerializedName("giftNum")
    public int giftNum = 0;
    @SerializedName("desc")
    public String desc = "您有待领取的礼物";

    @Override
    public String toString() {
        return "UserGiftMsg{" +
                "giftNum=" + giftNum +
                ", desc='" + desc + '\'' +
                '}';
    }
}
