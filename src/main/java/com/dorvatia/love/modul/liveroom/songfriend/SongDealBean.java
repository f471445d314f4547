/*
 * Mutable public-field record of one song order entry: request hash, singer and song, order state
 * and id, cover URL, int flags and creation time.
 */
package com.dorvatia.love.modul.liveroom.songfriend;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class SongDealBean implements Entity {
	//点歌
	
	public String requestHash;
	public String singerName;
	public String songName;
	public int    ignored;
	public int    orderState;
	public String albumCoverUrl;
	public String orderId;
	public int isHot;
	
	public int wanted;
	public int isNew;
	public int    isOriginal;
	
	public long   createTime;
}
