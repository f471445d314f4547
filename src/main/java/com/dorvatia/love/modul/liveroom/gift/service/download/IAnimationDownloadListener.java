package com.dorvatia.love.modul.liveroom.gift.service.download;

import com.dorvatia.love.modul.liveroom.gift.service.download.entity.AnimationDownloadItem;

/**
 * 动画资源包下载接口
 */
public interface IAnimationDownloadListener {
	/***
	 * 下载完成
	 * 
	 * @param item
	 *            下载项
	 * @param status
	 *            下载状态
	 */
	void complete(AnimationDownloadItem item,int status);
}
