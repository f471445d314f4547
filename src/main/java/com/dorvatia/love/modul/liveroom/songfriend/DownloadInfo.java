/*
 * Mutable public-field record of one downloadable file's status, size, name, url, extension, bit
 * rate and time length; ShortVideoDownloadInfo.convertInfo fills one from its own fields.
 */
package com.dorvatia.love.modul.liveroom.songfriend;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class DownloadInfo implements Entity {
	public int status;
	public int fileHead;
	public int q;
	public int fileSize;
	public String fileName;
	public String url;
	public String extName;
	public int bitRate;
	public int timeLength;
}
