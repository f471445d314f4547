package com.dorvatia.love.modul.user.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * =======================================================
 * Description : 上下限配置
 * =======================================================
 */
public class LimitConfigEntity implements Entity {
    /**
     * 下限
     */
    public int min;
    /**
     * 上限
     */
    public int max;
}
