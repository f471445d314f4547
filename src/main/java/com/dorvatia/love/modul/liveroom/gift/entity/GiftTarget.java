/*
 * Describes who receives a gift: id, user name, logo and sex, with the id alone defining identity.
 */
package com.dorvatia.love.modul.liveroom.gift.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * Description:礼物封装目标实体
 */
public class GiftTarget implements Entity {
    public String userName = "";
    public String logoUrl = "";
    public long kugouId;
    public int sex;

    public GiftTarget(long kugouId, String userName,String logoUrl) {
        this.kugouId = kugouId;
        this.userName = userName;
        this.logoUrl = logoUrl;
    }
    public GiftTarget(long kugouId, String userName,String logoUrl,int sex) {
        this.kugouId = kugouId;
        this.userName = userName;
        this.logoUrl = logoUrl;
        this.sex = sex;
    }

    public long getKugouId() {
        return kugouId;
    }

    public String getUserName() {
        return userName;
    }

    public int getSex() {
        return sex;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only the id, so two targets with the same id but different names are equal;
        // null gives false.
        return obj!=null&&((GiftTarget)obj).kugouId == this.kugouId;
    }

    @Override
    public int hashCode() {
        // XORs the high and low halves of the 64-bit id, so equal ids always give equal hashes.
        return (int)(kugouId^(kugouId>>>32));
    }
}
