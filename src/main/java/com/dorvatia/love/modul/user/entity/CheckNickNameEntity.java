package com.dorvatia.love.modul.user.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * <p>
 * 检查昵称是否重复
 */
public class CheckNickNameEntity implements Entity
{
}
