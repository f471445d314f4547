package com.dorvatia.love.modul.user.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

import java.util.List;

/**
 * The coupons of one type (1: first recharge, 2: second recharge).
 */
public class GiftCouponEntity implements Entity {
    private int type;
    private List<CouponEntity> list;

    public int getType() {
        return type;
    }

    public List<CouponEntity> getList() {
        return list;
    }
}
