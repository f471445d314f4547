/*
 * Gift wall entry whose count is kept as a string.
 */
package com.dorvatia.love.modul.user.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * <p>
 * 用户礼物墙实体
 */
public class UserGiftEntity implements Entity
{
	public long giftId;
	public String giftImg;
	public String giftName;
	public String giftNum;
}
