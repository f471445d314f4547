package com.dorvatia.love.modul.liveroom.gift.service.download.dirty;

import android.util.SparseArray;

import com.dorvatia.love.modul.liveroom.gift.service.download.entity.AnimationDownloadItem;
import com.dorvatia.love.modul.liveroom.gift.service.download.entity.DownloadList;

/**
 * Keeps two per-giftId records: unpacked animation directories marked dirty, and temporary zip
 * files.
 */
public interface IDirtyManager {
	/**
	 * @param animResRootPath
	 *            动画资源总目录
	 * @param useP2P
     * @return
	 */
     IDirtyManager init(final String animResRootPath, boolean useP2P);
	/**
	 * 每次拉取了大动画列表之后，检查是否需要清理掉缓存的文件，如果需要删除，则触发删除
	 * @param downloadList 新拉取的下载列表
	 */
	void checkExistDirtyRes(DownloadList downloadList);

	/**
	 * 每次拉取了大动画列表之后，检查缓存的临时zip是否超过上限，超过上限的部分被删除
	 * @param downloadList 新拉取的下载列表
	 * @param maxLimit 缓存上限
	 */
	void checkZipRes(DownloadList downloadList, int maxLimit);

	/**
	 * cache dirty資源
	 * 
	 * @param item
	 *            資源
	 */
	void cacheDirtyRes(AnimationDownloadItem item);

	/**
	 * 缓存zip 资源
     * @param downloadList 新拉取的下载列表
     * @param item 需要缓存的对象
	 * @param cacheLimit 缓存上限
	 */
	void cacheZipRes(DownloadList downloadList,AnimationDownloadItem item, int cacheLimit);

	/**
	 * 删除临时zip资源
	 */
	void clearZipRes(AnimationDownloadItem item);

	/**
	 * clear 脏資源
	 * 
	 * @param item
	 */
	void clearDirtyRes(AnimationDownloadItem item);

	/**
	 * 清理过期资源
	 * 
	 * @param expriedItems 失效的download item，删除其对应的资源；为null时不做处理
	 */
	void clearExpiredRes(SparseArray<AnimationDownloadItem> expriedItems);


	/**
	 * find 相应的 dirty item by giftId
	 * @param id
	 * @return dirty item 如果存在
	 */
	AnimationDownloadItem findDirtyRes(int id);

}
