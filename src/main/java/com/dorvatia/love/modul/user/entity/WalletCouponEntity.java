/*
 * Plain holder for one wallet coupon's title, description, expiry, type and count.
 */
package com.dorvatia.love.modul.user.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class WalletCouponEntity implements Entity {
    public String name;//优惠券标题

    public String desc;//优惠券描述

    public long expireTime;//过期时间

    public int expireNum;

    public int type;//类型

    public int num;//对应张数
}
