/*
 * Decides how a gift is rendered by returning a mode code from 1 to 4 based on gift type,
 * quantity, shape, degradation flag and animation resource state. Two checks drive it.
 * hasAnimation asks whether the download service lists the animation at all, and isAnimationReady
 * asks whether its resource is present. The first call to isConfigReady also caches six profile
 * values from AnimationDownloadManager as strings. mapGiftId redirects a few gift ids to shared
 * animation ids, and other ids pass through unchanged.
 */
package com.dorvatia.love.modul.liveroom.gift.service.logic;

import com.dorvatia.love.modul.liveroom.gift.entity.GiftDO;
import com.dorvatia.love.modul.liveroom.gift.service.AnimationDownloadManager;
import com.dorvatia.love.modul.liveroom.gift.service.common.ServiceRegistry;
import com.dorvatia.love.modul.liveroom.gift.service.download.entity.AnimationDownloadItem;

import java.util.List;

public class GiftRenderPolicy {

    private ServiceRegistry resourceManager;
    /**
     * Filled on the first isConfigReady call and never recomputed afterwards.
     */
    private String configKey = null;
    private String profile3Key = null;
    private String profile5Key = null;

    public GiftRenderPolicy(ServiceRegistry resourceManager) {
        this.resourceManager = resourceManager;
    }

    /**
     * Example: giftid 766 resolves to 940, and giftid 100 stays 100.
     */
    public int resolveGiftId(GiftDO data) {
        return mapGiftId(data.giftid);
    }

    /**
     * Listed animation → animatedMode: 3 if ready, else 4 or 1 by needDegradation. Unlisted type-4
     * gifts → 4. Other unlisted gifts → 1 or 2 by quantity and shape.
     */
    public int chooseRenderMode(GiftDO data){
        if(data.getGiftType() == 4){
            boolean has = hasAnimationForGift(data);
            if(has){
                return animatedMode(data);
            }else {
                return heavyMode(data);
            }
        }else {
            boolean has = hasAnimationForGift(data);
            if(has){
                return animatedMode(data);
            }else {
                // Example: num 10 with no shape gives 1, while num 50, or any gift with a shape,
                // gives 2.
                if(data.num < 50 && data.shape == null) {
                    return 1;
                }else {
                    return normalMode(data);
                }
            }
        }
    }

    /**
     * Returns 4 only when degradation is requested and the animation is listed; every other case
     * gives 1.
     */
    public int degradeMode(GiftDO data) {
        if(data.needDegradation){
            boolean has = hasAnimationForGift(data);
            if(has){
                return 4;
            }else {
                return 1;
            }
        }else {
            return 1;
        }
    }

    private int animatedMode(GiftDO data){
        boolean result = isConfigReady(data);
        if(result){
            return 3;
        }else {
            return fallbackMode(data);
        }
    }

    private int fallbackMode(GiftDO data){
        return data.needDegradation ? 4 : 1;
    }

    /**
     * The result depends only on the resource check; the profile lookup is a one-time side effect.
     * If this first runs before init, all six values are -1, and that string stays cached.
     */
    private boolean isConfigReady(GiftDO data){
        boolean ready = isAnimationReady(data);
        // Profile values are queried once and cached
        if (configKey == null) {
            int profile0 = AnimationDownloadManager.getInstance().queryProfile(0);
            int profile1 = AnimationDownloadManager.getInstance().queryProfile(1);
            int profile2 = AnimationDownloadManager.getInstance().queryProfile(2);
            int profile3 = AnimationDownloadManager.getInstance().queryProfile(3);
            int profile4 = AnimationDownloadManager.getInstance().queryProfile(4);
            int profile5 = AnimationDownloadManager.getInstance().queryProfile(5);
            profile3Key = String.valueOf(profile3);
            profile5Key = String.valueOf(profile5);
            // For example, profiles 1 to 6 give "1,2,3,4,5,6", with profile3Key "4" and profile5Key "6".
            configKey = String.format("%d,%d,%d,%d,%d,%d", profile0,profile1,profile2,profile3,profile4,profile5);
        }
        return ready;
    }

    private boolean hasAnimationForGift(GiftDO data){
        return hasAnimation(data.animationId);
    }


    private int normalMode(GiftDO data) {
        return 2;
    }

    private int heavyMode(GiftDO data) {
        return 4;
    }

    /**
     * The gift's isOwnGift value is passed as the isAtOnceDown argument.
     */
    public static boolean isAnimationReady(GiftDO data){
        return AnimationDownloadManager.getInstance().hasResource(data.animationId, data.isOwnGift);
    }

    /**
     * Linear scan comparing each item's giftId to the animation id. A null list, or any exception
     * while scanning, yields false.
     */
    public static boolean hasAnimation(int animationId){
        List<AnimationDownloadItem> items = AnimationDownloadManager.getInstance().getDownloadItems();
        try {
            if(items != null){
                for(AnimationDownloadItem item : items){
                    if(item != null && item.giftId == animationId){
                        return true;
                    }
                }
            }
        }catch (Exception e){
        }
        return false;
    }

    /**
     * 根据giftId获取animationId
     */
    public static int mapGiftId(int giftId){
        int animationId = giftId;
        // Three shared animations: 755 and 766 → 940, 754 and 765 → 939, 756, 767 and 46 → 941.
        switch (giftId){
            case 755:
            case 766:
                animationId = 940;
                break;
            case 754:
            case 765:
                animationId = 939;
                break;
            case 756:
            case 767:
            case 46:
                animationId = 941;
                break;
        }
        return animationId;
    }
}
