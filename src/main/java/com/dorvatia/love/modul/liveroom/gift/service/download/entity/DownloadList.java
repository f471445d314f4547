/*
 * A gift download list: the highest version, an optional domain and the big-gift items, as public
 * fields only.
 */
package com.dorvatia.love.modul.liveroom.gift.service.download.entity;

import java.util.List;

public class DownloadList {

	public int   maxVersion = 0;
	public String domain = null;

	public List<AnimationDownloadItem> bigGiftList;
}
