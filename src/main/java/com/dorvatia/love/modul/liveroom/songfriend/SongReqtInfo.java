/*
 * Plain data holder combining a request entity with details of a song to download and of the song
 * being sung; all fields are public and set directly.
 */
package com.dorvatia.love.modul.liveroom.songfriend;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class SongReqtInfo implements Entity {
	public SongDealBean reqtEntity;
	public DownLoadSong downLoadSong;
	public SingingSong singingSong;

	public static class DownLoadSong implements Entity {
		public int songId;
		public String songName;
		public int albumId;
		public boolean multiTrack;
		public String singer;
		public String hash;
	}

	/**
	 * Unlike DownLoadSong it also carries path, size, duration, bit rate, display name and pause
	 * state.
	 */
	public static class SingingSong implements Entity {
		public int songId;
		public String songName;
		public String hash;
		public boolean multiTrack;
		public String path;
		public int albumId;
		public int size;
		public int duration;
		public int bitRate;
		public String singer;
		public String displayName;
		public boolean isPause;
		/** 歌曲当前播放的时间. */
		public long currDuration = -1;
	}
}
