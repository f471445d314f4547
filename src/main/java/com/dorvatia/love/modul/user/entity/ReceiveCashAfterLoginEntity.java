package com.dorvatia.love.modul.user.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * =======================================================
 * Description : 登录后自动领取数据
 * =======================================================
 */
public class ReceiveCashAfterLoginEntity implements Entity
{
}
