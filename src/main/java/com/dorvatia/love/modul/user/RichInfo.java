/*
 * Carries the wealth values and icons for the current and next level as public fields, each with a
 * getter, plus a toString that prints every field.
 */
package com.dorvatia.love.modul.user;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * 富豪信息
 */
public class RichInfo implements Entity {
	public long richCurValue;
	public String richCurIcon;
	public long richNextValue;
	public String richNextIcon;
	public double richValue;

	public long getRichCurValue() {
		return richCurValue;
	}

	public String getRichCurIcon() {
		return richCurIcon;
	}

	public long getRichNextValue() {
		return richNextValue;
	}

	public String getRichNextIcon() {
		return richNextIcon;
	}

	public double getRichValue() {
		return richValue;
	}

	@Override
	public String toString() {
		return "RichInfo{" +
				"richCurValue=" + richCurValue +
				", richCurIcon='" + richCurIcon + '\'' +
				", richNextValue=" + richNextValue +
				", richNextIcon='" + richNextIcon + '\'' +
				", richValue=" + richValue +
				'}';
	}
}
