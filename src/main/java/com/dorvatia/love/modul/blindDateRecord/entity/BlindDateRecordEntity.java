/*
 * Holds one blind date session between an anchor and a guest as a plain public-field Entity; its
 * text fields start as empty strings rather than null.
 */
package com.dorvatia.love.modul.blindDateRecord.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class BlindDateRecordEntity implements Entity {
    public long endTime;
    /** 主播id */
    public long anchorKugouId;
    /** 主播年龄 */
    public int anchorAge;
    /** 嘉宾id */
    public long guestKugouId;
    /** 主播昵称 */
    public String anchorNickname = "";
    /** 开始时间 */
    public long startTime;
    /** 嘉宾年龄 */
    public int guestAge;
    /** 主播默认图 */
    public String anchorLogo = "";
    /** 嘉宾昵称 */
    public String guestNickname = "";
    /** 嘉宾默认图 */
    public String guestLogo = "";

    /**
     * A place holder with empty-string defaults; no field of the outer record refers to it, so it
     * stands as its own type.
     */
    public static class LocationEntity implements Entity{
        /** 地点 */
        public String name = "";
        public String cityName = "";
        public String provinceName = "";
    }
}
