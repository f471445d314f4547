package com.dorvatia.love.modul.blindDateRecord.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * The matchmaker of a date record: avatar, sex, and the line that describes the matchmaker.
 */
public class RecordMatchEnty implements Entity {
    private long kugouId;
    private String img = "";
    private int sex;
    private String descMore = "";

    public long getKugouId() {
        return kugouId;
    }

    public String getImg() {
        return img;
    }

    public int getSex() {
        return sex;
    }

    public String getDescMore() {
        return descMore;
    }
}
