/*
 * Carries the star values and icons for the current and next level as public fields, with a
 * toString that prints all five; unset strings print as null.
 */
package com.dorvatia.love.modul.user;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * 明星信息
 */
public class StarInfo implements Entity {
	public long starCurValue;
	public String starCurIcon;
	public long starNextValue;
	public String starNextIcon;
	public double starValue;

	@Override
	public String toString() {
		return "StarInfo{" +
				"starCurValue=" + starCurValue +
				", starCurIcon='" + starCurIcon + '\'' +
				", starNextValue=" + starNextValue +
				", starNextIcon='" + starNextIcon + '\'' +
				", starValue=" + starValue +
				'}';
	}
}
