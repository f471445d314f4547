/*
 * Plain holder for watering state: whether watering is allowed, a level and counts.
 */
package com.dorvatia.love.modul.user.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class WateringInfoEntity implements Entity {

    /**
     * Kept as an int flag rather than a boolean.
     */
    public int enable;//当前是否可以浇灌

    public int waterLevel;//等级

    public int amountCount;

    public int waterCount;//已经浇灌过的次数
}
