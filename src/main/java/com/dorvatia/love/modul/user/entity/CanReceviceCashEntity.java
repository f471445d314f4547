package com.dorvatia.love.modul.user.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * =======================================================
 * Description : 可领取的虎币查询结果
 * =======================================================
 */
public class CanReceviceCashEntity implements Entity
{
	/**
	 * 可领取的数量
	 */
	public String canReceive = "";
}
