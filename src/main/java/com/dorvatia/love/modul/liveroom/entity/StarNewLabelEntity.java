/*
 * Label setting result: whether the star may set it, the reason if not, and the slogan.
 */
package com.dorvatia.love.modul.liveroom.entity;

/**
 * @说明: 修改的长标签
 */

public class StarNewLabelEntity implements Entity {
    public long starKugouId;
    public boolean allowSetting;
    public String notAllowReason;
    public String slogan;
}
