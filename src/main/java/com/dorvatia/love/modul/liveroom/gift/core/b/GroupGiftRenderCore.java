/*
 * Extends SimpleRenderCore so that before each play the item's tag is set to an alternative SVGA
 * plan picked by gift count. The count is rounded down to a preset tier, written into the gift's
 * animationPlanKey, and looked up among the plans of one fixed download resource. The tag is null
 * when nothing matches.
 */
package com.dorvatia.love.modul.liveroom.gift.core.b;

import com.dorvatia.love.modul.liveroom.gift.core.b.a.AnimationItem;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftDO;
import com.dorvatia.love.modul.liveroom.gift.service.AnimationDownloadManager;
import com.dorvatia.love.modul.liveroom.gift.service.common.MessageHandler;
import com.dorvatia.love.modul.liveroom.gift.service.download.entity.AnimationDownloadItem;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.bean.SVGAConfigModel;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

/**
 * 组合礼物动画渲染核心
 */
public class GroupGiftRenderCore extends SimpleRenderCore {

    public GroupGiftRenderCore(MessageHandler messageHandler) {
        super(messageHandler);
    }

    @Override
    public void playNotice(AnimationItem animationItem) {
        Object tag = findAnotherPlan(animationItem);
        animationItem.setTag(tag);
        super.playNotice(animationItem);
    }

    /**
     * For example, 30 stays 30 because it is below the lowest tier, 150 becomes 100, 600 becomes
     * 520, and 20000 becomes 9999 because the last tier catches every count at or above it.
     */
    private int roundToPlanTier(int giftCount) {
        //预设的方案配置
        int[] planTierConfigs = new int[]{50, 99, 100, 300, 520, 1314, 3344, 6666, 9999};
        int result = planTierConfigs[0];
        if (giftCount < result) {
            //小于最小档位的数量不处理
            return giftCount;
        }
        //循环修整数量，向方案配置看齐
        for (int i = 0; i < planTierConfigs.length; i++) {
            // Reached only at the last tier, which means the count is at least 9999, because every
            // lower range has already returned.
            if (i + 1 >= planTierConfigs.length) {
                result = planTierConfigs[i];
                break;
            }
            if (giftCount >= planTierConfigs[i] && giftCount < planTierConfigs[i + 1]) {
                result = planTierConfigs[i];
                break;
            }
        }
        return result;
    }

    /**
     * 根据礼物数量寻找匹配的svga方案,先处理数量，找出对应的方案的key，然后根据key查找方案
     *
     * @param animationItem
     */
    private Object findAnotherPlan(AnimationItem animationItem) {
        if (animationItem == null || animationItem.getGift() == null) {
            return null;
        }
        int resId = 10000080;
        AnimationDownloadItem animationDownloadItem = AnimationDownloadManager.getInstance().getDownloadItem(resId);
        if (animationDownloadItem == null) {
            return null;
        }
        //根据礼物数量确定动画方案的key
        GiftDO giftDO = animationItem.getGift();
        // This writes the tier key into the GiftDO itself, so the key remains on that gift object
        // after this call.
        giftDO.animationPlanKey = String.valueOf(roundToPlanTier(giftDO.num));
        FxLogger.debug("GroupGiftRenderCore", "animationPlanKey:" + giftDO.animationPlanKey);
        if (animationDownloadItem.svgaConfigModel != null && animationDownloadItem.svgaConfigModel.anotherPlans != null && !animationDownloadItem.svgaConfigModel.anotherPlans.isEmpty()) {
            //寻找匹配的特殊动画方案，如果匹配不到，则返回null
            for (SVGAConfigModel anotherPlan : animationDownloadItem.svgaConfigModel.anotherPlans) {
                // Plan keys are compared ignoring case, and the first match wins.
                if (anotherPlan != null && giftDO.animationPlanKey.equalsIgnoreCase(anotherPlan.key)) {
                    FxLogger.debug("GroupGiftRenderCore", "can search anotherPlan:" + anotherPlan);
                    return anotherPlan;
                }
            }
        }
        return null;
    }
}
