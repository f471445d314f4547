/*
 * Activity progress: finished day count, lover-bound flag, and an editable or bookable status.
 */
package com.dorvatia.love.modul.liveroom.entity;

/**
 * @说明: 春节活动
 */

public class SpringActEntity implements Entity {
    public int finishedDayCount;
    public int hasBoundLover;//是否已经绑定某个
    public int actStatus;//1是可以编辑，2是可预约
}
