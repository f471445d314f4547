/*
 * Holds one star tag's id, key, name and color as public fields.
 */
package com.dorvatia.love.modul.user;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * 明星标签
 */
public class StarTag implements Entity {
	public int tagsId;
	public String tagsKey;
	public String tagsName;
	public String tagsColor;
}
