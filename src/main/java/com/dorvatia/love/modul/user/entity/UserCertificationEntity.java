/*
 * User certification record holding a type and a status stored as an int, which can be set either
 * from a boolean or directly.
 */
package com.dorvatia.love.modul.user.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * <p>
 * 用户认证信息类
 */
public class UserCertificationEntity implements Entity
{
	private int cerType;//认证类型

	private int cerStatus;//认证状态,有认证为1,无认证为0

	/**
	 * Converts the boolean into 1 or 0 when the object is built.
	 */
	public UserCertificationEntity(int type, boolean authed) {
		cerType = type;
		cerStatus = authed ? 1 : 0;
	}

    public int getCerType() {
        return cerType;
    }

    public int getCerStatus() {
        return cerStatus;
    }

	public void setCerStatus(boolean cerStatus) {
		this.cerStatus = (cerStatus) ? 1 : 0;
	}
	/**
	 * Stores any int unchanged, so a value such as 2 is kept as 2 instead of being reduced to 1 or
	 * 0.
	 */
	public void setCerStatus(int cerStatus) {
		this.cerStatus = cerStatus;
	}
}
