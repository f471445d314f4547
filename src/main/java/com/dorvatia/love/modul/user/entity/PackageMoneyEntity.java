/*
 * Random red-packet result holding the claimed amount and when it was claimed.
 */
package com.dorvatia.love.modul.user.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * =======================================================
 * Description : 随机红包
 * =======================================================
 */
public class PackageMoneyEntity implements Entity {
    /**
     *  领取的金额
     */
    public String amount;

    /**
     *  领取的时间戳
     */
    public long receiveTimestamp;

    /**
     * Sets amount to empty text; receiveTimestamp keeps its default of 0.
     */
    public PackageMoneyEntity() {
        amount = "";
    }
}
