/*
 * Account entry from a multi-account fetch, optionally linked to a bound account whose presence
 * marks it as a CP account.
 */
package com.dorvatia.love.modul.user.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * =======================================================
 * Description : 多账号拉取的数据
 * =======================================================
 */
public class KgMultiAccountEntity implements Entity {
    private long userid;
    private String pic;
    private String nickname;
    private String username;
    /**
     * 后台账号CP绑定的账号信息
     */
    private CpMultiAccountEntity cpMultiAccountEntity;

    public long getUserid() {
        return userid;
    }

    public void setCpMultiAccountEntity(CpMultiAccountEntity cpMultiAccountEntity) {
        this.cpMultiAccountEntity = cpMultiAccountEntity;
    }

    /**
     * The only way to tell whether a bound account exists, because the getter below never returns
     * null.
     */
    public boolean isCpAccount() {
        return cpMultiAccountEntity != null;
    }

    public CpMultiAccountEntity getCpMultiAccountEntity() {
        // With no bound account this returns a fresh empty entity (kugouId 0, empty strings, sex
        // 0) on every call, and nothing written to it is kept.
        return cpMultiAccountEntity == null ? new CpMultiAccountEntity() : cpMultiAccountEntity;
    }

    public String getPic() {
        // Maps null to an empty string, as getNickname does; getUsername has no such mapping and
        // can return null.
        return pic == null ? "" : pic;
    }

    public String getNickname() {
        return nickname == null ? "" : nickname;
    }

    public String getUsername() {
        return username;
    }
}
