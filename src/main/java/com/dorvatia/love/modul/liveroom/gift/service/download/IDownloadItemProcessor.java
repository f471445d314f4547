/*
 * Contract for a step that runs on a downloaded animation resource: given its file path and type
 * config, it fills in the item or throws to report failure.
 */
package com.dorvatia.love.modul.liveroom.gift.service.download;

import com.dorvatia.love.modul.liveroom.gift.service.download.entity.AnimTypeConfig;
import com.dorvatia.love.modul.liveroom.gift.service.download.entity.AnimationDownloadItem;

public interface IDownloadItemProcessor {
	/**
	 * @param fullFilePath
	 *            resFile path
	 * */
	void process(String fullFilePath, AnimTypeConfig animTypeConfig,AnimationDownloadItem item)
			throws Exception;
}
