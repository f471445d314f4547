/*
 * Holds one matchmaking session between a male and a female guest as a plain public-field Entity;
 * its text fields start as empty strings rather than null.
 */
package com.dorvatia.love.modul.blindDateRecord.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class MatchMakingRecordEntity implements Entity {
    public long endTime;
    /** 男嘉宾id */
    public long maleKugouId;
    /** 男嘉宾昵称 */
    public String maleNickname = "";
    /** 开始时间 */
    public long startTime;
    /** 男嘉宾年龄 */
    public int maleAge;
    /** 男嘉宾默认图 */
    public String maleLogo = "";
    /** 女嘉宾昵称 */
    public String femaleNickname = "";
    /** 女嘉宾id */
    public long femaleKugouId;
    /** 女嘉宾年龄 */
    public int femaleAge;
    /** 女嘉宾默认图 */
    public String femaleLogo = "";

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
