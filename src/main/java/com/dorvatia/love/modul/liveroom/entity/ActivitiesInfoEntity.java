/*
 * Holds whether an activity entry is shown and the URL it leads to.
 */
package com.dorvatia.love.modul.liveroom.entity;

public class ActivitiesInfoEntity implements Entity {
    public int display;// 1 表示展示,0 表示不展示
    public String linkUrl;// 跳转url
}
