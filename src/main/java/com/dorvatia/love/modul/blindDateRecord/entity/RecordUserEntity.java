package com.dorvatia.love.modul.blindDateRecord.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * A guest of a date record: id, name, avatar, age, sex (1 male) and where the guest lives.
 */
public class RecordUserEntity implements Entity {
    private long kugouId;
    private String name = "";
    private String img = "";
    private int age;
    private int sex;
    private BlindDateRecordEntity.LocationEntity location;

    public long getKugouId() {
        return kugouId;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getSex() {
        return sex;
    }

    public BlindDateRecordEntity.LocationEntity getLocationEntity() {
        return location;
    }
}
