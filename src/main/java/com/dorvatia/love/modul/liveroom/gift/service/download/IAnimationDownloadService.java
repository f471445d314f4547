package com.dorvatia.love.modul.liveroom.gift.service.download;

import com.dorvatia.love.modul.liveroom.gift.service.download.entity.AnimationDownloadItem;

import java.util.List;

/**
 * 大动画下载管理接口
 */
public interface IAnimationDownloadService {

	/***
	 * 注册下载进度监听器
	 * 
	 * @param listener
	 */
	void registerAnimationDownloadListener(IAnimationDownloadListener listener);

	/***
	 * 删除下载进度监听器
	 * 
	 * @param listener
	 */
	void unregisterAnimationDownloadListener(IAnimationDownloadListener listener);

	/***
	 * 启动动画包下载 包含了去服务器拉取配置列表
	 * 
	 * @param isNeedForceDownload
	 *            是否强制訥載
	 */
	void startDownloadAnimationResources(boolean isNeedForceDownload);

	/****
	 * 停止下载 退出app的时候调用
	 * 
	 * @param isCompeleteCurrentDownloadItem
	 *            是否完成当前Item 的下载
	 */
	void stopDownloadAnimationResources(boolean isCompeleteCurrentDownloadItem);

	/***
	 * 如果下载列表放生变化，需要刷新
	 */
	void setCanDownload(boolean isChanged);

	/**
	 * 判断动画是否可以播放
	 * 
	 * @param isNeedForceDownlod
	 *            如果本地没有相应的 动画文件 设置此参数可以动态下载相应的动画资源包
	 * @param animationId
	 *            礼物id
	 * @return
	 */
	boolean hasAnimationResource(int animationId, boolean isNeedForceDownlod);

	/****
	 * 获取所有可以下载的动画Item列表
	 * 
	 * @return 礼物列表
	 */
	List<AnimationDownloadItem> getAnimationDownloadItemList();

	/***
	 * 获取下载动画的ANIMATION_DOWNLOAD_ITEM
	 * 
	 * @param animationId
	 *            礼物ID
	 * @return
	 */
	AnimationDownloadItem getAnimationDownloadItem(int animationId);

	/**
	 * 根据礼物ID获取动画类型ID
	 * 
	 * @param giftId
	 * @return
	 */
	int getAnimationTypeId(int giftId);

	/**
	 * 查询动画性能消耗
	 * 
	 * @param giftId
	 *            礼物id
	 * @return （1,2,3）越大越好
	 */
	int queryProfile(int giftId);

	/**
	 * 移除某个礼物包
	 * @param giftId
	 */
	void removeResourceByAnimationId(long giftId);
}
