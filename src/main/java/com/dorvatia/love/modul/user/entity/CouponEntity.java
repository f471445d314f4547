package com.dorvatia.love.modul.user.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * One gift coupon: its id and the id of the recharge level it applies to.
 */
public class CouponEntity implements Entity {
    private long couponId;
    private long couponTypeId;

    public long getCouponId() {
        return couponId;
    }

    public long getCouponTypeId() {
        return couponTypeId;
    }
}
