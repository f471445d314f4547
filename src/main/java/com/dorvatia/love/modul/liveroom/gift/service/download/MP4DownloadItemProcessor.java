/*
 * Turns a downloaded MP4 gift resource into an Mp4ConfigModel and attaches it to the download
 * item. Items whose config has any other type pass through unchanged.
 */
package com.dorvatia.love.modul.liveroom.gift.service.download;

import com.dorvatia.love.modul.liveroom.gift.service.common.entity.AnimType;
import com.dorvatia.love.modul.liveroom.gift.service.download.entity.AnimTypeConfig;
import com.dorvatia.love.modul.liveroom.gift.service.download.entity.AnimationDownloadItem;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.animationrender.agent.AnimationRenderAgent;
import com.zaltatro.dorvatia.allinone.watch.gift.core.view.mp4.Mp4ConfigModel;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

public class MP4DownloadItemProcessor implements IDownloadItemProcessor {


    @Override
    public void process(String fullFilePath, AnimTypeConfig animTypeConfig, AnimationDownloadItem item) throws Exception {
        // Comparing against AnimType.MP4's value (19) makes this a no-op for every other type, and
        // no exception is thrown in that case.
        if (animTypeConfig.animationType != AnimType.MP4.getValue()) {
            return;
        }
        Object object = AnimationRenderAgent.parseResource(AppHelper.getApplication(), fullFilePath);

        // instanceof is false for null, so both an empty parse result and a result of another
        // class throw. In that case item.mp4ConfigModel keeps its previous value.
        if (!(object instanceof Mp4ConfigModel)) {
            throw new Exception("unzip gift error");
        }
        Mp4ConfigModel mp4ConfigModel = (Mp4ConfigModel) object;
        FxLogger.debug("MP4DownloadItemProcessor","mp4ConfigModel.path:" + mp4ConfigModel.path);

        item.mp4ConfigModel = mp4ConfigModel;
    }
}
