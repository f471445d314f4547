/*
 * Turns a downloaded SVGA gift resource, plain or grouped, into an SVGAConfigModel stored on the
 * download item. Other animation types return at once with the item untouched. A parse result that
 * is not an SVGAConfigModel raises an exception, which the caller of process must handle.
 */
package com.dorvatia.love.modul.liveroom.gift.service.download;

import android.util.Log;

import com.dorvatia.love.modul.liveroom.gift.service.common.entity.AnimType;
import com.dorvatia.love.modul.liveroom.gift.service.download.entity.AnimTypeConfig;
import com.dorvatia.love.modul.liveroom.gift.service.download.entity.AnimationDownloadItem;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.animationrender.agent.AnimationRenderAgent;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.device.DeviceLevelProvider;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.bean.SVGAConfigModel;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.preprocessor.SvgaPreprocessParams;

public class SVGADownloadItemProcessor implements IDownloadItemProcessor {

    @Override
    public void process(String fullFilePath, AnimTypeConfig animTypeConfig, AnimationDownloadItem item) throws Exception {
        int animationType = animTypeConfig.animationType;
        // Only config types 18 (SVGA_ANIM) and 22 (SVGA_GROUP_ANIM) continue past this check.
        if (animationType != AnimType.SVGA_ANIM.getValue() && animationType != AnimType.SVGA_GROUP_ANIM.getValue()) {
            return;
        }
        boolean groupSvgaType = animationType == AnimType.SVGA_GROUP_ANIM.getValue();
        Log.d("SVGADownloadProcessor", "process start! giftId:" + item.giftId);

        SvgaPreprocessParams svgaPreprocessParams = new SvgaPreprocessParams();
        int deviceLevel = DeviceLevelProvider.getDeviceLevel(AppHelper.getApplication());
        svgaPreprocessParams.deviceLevel = deviceLevel;
        svgaPreprocessParams.renderMode = 2;
        // Quality is 2 for any positive device level and 1 otherwise. For example, level 3 gives 2
        // and level 0 gives 1.
        svgaPreprocessParams.quality = deviceLevel > 0 ? 2 : 1;

        Object object = AnimationRenderAgent.parseResource(AppHelper.getApplication(), fullFilePath);

        // instanceof is false for null, so a missing parse result also throws, and
        // item.svgaConfigModel keeps its previous value.
        if (!(object instanceof SVGAConfigModel)) {
            throw new Exception("unzip gift error");
        }

        item.svgaConfigModel = (SVGAConfigModel) object;

        Log.d("SVGADownloadProcessor", "process success");


    }
}
