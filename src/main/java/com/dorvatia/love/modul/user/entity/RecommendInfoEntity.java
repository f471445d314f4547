package com.dorvatia.love.modul.user.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * 推荐主播信息
 */
public class RecommendInfoEntity implements Entity {
    /**
     * Public fields with no defaults, so the strings stay null and the numbers 0 until assigned.
     */
    public String ownerNickName;
    public int ownerSex;
    public String title;

    public long ownerKugouId;
    public long ownerRoomId;
    public int liveStatus;
    public String ownerUserLogo;
}
