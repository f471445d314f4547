/*
 * Mutable public-field holder for one audio play request: path, startMs and endMs, playType, user,
 * room and stream ids, song hash and name, and streamPtr, which starts at -1.
 */
package com.dorvatia.love.modul.liveroom.songfriend;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class AudioExtParam implements Entity {
	public String path = null;
	public long startMs = 0;
	public long endMs = 0;
	public int playType = 0;
	public long userID = 0;
	public long roomID = 0;
	public String streamID = null;
	public String songHash = null;
	public String songName = null;
	public long streamPtr = -1;

	public static int MPT_Song = 1;
	public static int MPT_Vip = 2;
	public static int MPT_Atmosphere = 3;
	public static int MPT_Accompany = 0;

}
