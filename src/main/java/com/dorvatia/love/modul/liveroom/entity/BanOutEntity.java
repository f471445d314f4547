package com.dorvatia.love.modul.liveroom.entity;

/**
 * 踢人（用户 -> title)
 */
public class BanOutEntity implements Entity {
    /**
     *  被踢玩家的Id
     */
    public long guestKugouId;
}
