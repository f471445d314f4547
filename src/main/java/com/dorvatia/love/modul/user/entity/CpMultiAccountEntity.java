/*
 * Read-only holder of a bound account's id, avatar, nickname and sex, exposing getters only.
 */
package com.dorvatia.love.modul.user.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * =======================================================
 * Description : CP绑定的后台账号
 * =======================================================
 */
public class CpMultiAccountEntity implements Entity {
    private long kugouId;
    /**
     * Strings start empty, so the getters return empty text rather than null unless a null is
     * written in.
     */
    private String userLogo = "";
    private String nickName = "";
    private int sex;

    public long getKugouId() {
        return kugouId;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public String getNickName() {
        return nickName;
    }

    public int getSex() {
        return sex;
    }
}
