/*
 * Login gift display data with an amount, a show flag and a claim timestamp.
 */
package com.dorvatia.love.modul.user.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * Description: 登录礼包展示
 */

public class LoginPackageShowEntity implements Entity {
    /**
     * 红包金额
     */
    public String amount;

    /**
     * 是否显示
     */
    public int show;

    /**
     * 领取的时间戳
     */
    public long receiveTimestamp;

    /**
     * Starts amount as empty text and the timestamp at 0; show keeps its default of 0.
     */
    public LoginPackageShowEntity() {
        amount = "";
        receiveTimestamp = 0;
    }
}
