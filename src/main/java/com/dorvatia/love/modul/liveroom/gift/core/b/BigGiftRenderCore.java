/*
 * Plays one large gift animation at a time, choosing an AnimationPlayer by type and feeding it a
 * config from AnimationDownloadManager. playNotice resolves the type key (8 for MP4, 3 otherwise),
 * stores the config as the item's tag, makes the item current and starts the player with
 * BigRenderCallback. The callback clears the current item on load failure, render error or finish
 * and posts messages 11 to 14. A finishing flag makes isActive reject every item until the render
 * ends.
 */
package com.dorvatia.love.modul.liveroom.gift.core.b;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.dorvatia.love.modul.liveroom.gift.core.b.a.AnimationItem;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftDO;
import com.dorvatia.love.modul.liveroom.gift.service.AnimationDownloadManager;
import com.dorvatia.love.modul.liveroom.gift.service.common.MessageHandler;
import com.dorvatia.love.modul.liveroom.gift.service.common.entity.AnimType;
import com.dorvatia.love.modul.liveroom.gift.service.download.entity.AnimationDownloadItem;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.bean.SVGAConfigModel;

import java.util.Collections;
import java.util.List;

public class BigGiftRenderCore extends AbstractRenderCore {

    private volatile boolean finishing;
    private SparseArray<AnimationPlayer> animationsByType;
    private RenderCallback renderCallback;
    private volatile AnimationItem currentNotice;

    public BigGiftRenderCore(MessageHandler messageHandler) {
        super(messageHandler);
        animationsByType = new SparseArray<>();
        renderCallback = new BigRenderCallback();
    }

    @Override
    public boolean isBusy() {
        return currentNotice != null;
    }

    /**
     * 判断礼物动画是否正在播放
     *
     * @param animationItem
     */
    @Override
    public boolean isActive(AnimationItem animationItem) {
        if (currentNotice == null || animationItem == null || finishing) {
            return false;
        }
        if (currentNotice == animationItem) {
            return true;
        }
        // Items with different animation ids never match. Equal ids still need the same gift and
        // matching combo ids; for example, the same gift with both combo ids empty counts as
        // active.
        if (currentNotice.getAnimationId() != animationItem.getAnimationId()) {
            return false;
        }
        return currentNotice.isSameGift(animationItem) && isSameAnimation(currentNotice, animationItem);
    }

    @Override
    public boolean updateNotice(AnimationItem animationItem) {
        if (!isActive(animationItem)) {
            return false;
        }
        // The merge into currentNotice happens before the player lookup, so a false return for a
        // missing player still leaves the merged data.
        currentNotice.mergeFrom(animationItem);
        AnimationPlayer animationPlayer = animationsByType.get(getAnimType(animationItem));
        if (animationPlayer == null) {
            return false;
        }
        animationPlayer.updateAnimation(currentNotice);
        return true;
    }

    @Override
    public List<AnimationItem> getActiveNotices() {
        return currentNotice == null ? Collections.<AnimationItem>emptyList() : Collections.singletonList(currentNotice);
    }

    @Override
    public void playNotice(AnimationItem animationItem) {
        innerPlayAnimation(animationItem);
    }

    private void innerPlayAnimation(AnimationItem animationItem) {
        if (animationItem == null) {
            return;
        }
        // Without a registered player for the type, the item is dropped quietly: no message is
        // sent and the current item is kept.
        AnimationPlayer animPlayer = animationsByType.get(getAnimType(animationItem));
        if (animPlayer == null) {
            return;
        }
        Object config;
        try {
            // A missing download entry or gift throws here and is reported as message 12. A null
            // config, such as an unmatched plan key, does not throw, and the item plays with a
            // null tag.
            config = getAnimationConfig(animationItem);
        } catch (Exception e) {
            Log.d("BigGiftRenderCore", "innerPlayAnimation --> getAnimationConfig error:" + e.getMessage());
            handleLoadFailure(animationItem);
            return;
        }
        animationItem.setTag(config);
        // The item becomes current before playAnimation, so any callback the player fires can
        // already match it through isActive.
        currentNotice = animationItem;
        animPlayer.playAnimation(animationItem, renderCallback);
    }

    private Object getAnimationConfig(AnimationItem animationItem) throws Exception {
        int animType = getAnimType(animationItem);
        switch (animType) {
            case 3:
                return getSvgaConfig(animationItem);
            case 8:
                return getMp4Config(animationItem);
        }
        return null;
    }

    private Object getMp4Config(AnimationItem animationItem) throws Exception {
        if (animationItem == null || animationItem.getGift() == null) {
            throw new IllegalArgumentException("getMp4AnimationConfig animationItem or giftDo must not null");
        }
        AnimationDownloadItem animationDownloadItem = AnimationDownloadManager.getInstance().getDownloadItem(animationItem.getAnimationId());
        if (animationDownloadItem == null) {
            throw new Exception("getMp4AnimationConfig animationDownloadItem is null");
        }
        // Only the download entry's MP4 config is returned; the gift's plan key is not consulted.
        return animationDownloadItem.mp4ConfigModel;
    }

    private Object getSvgaConfig(AnimationItem animationItem) throws Exception {
        if (animationItem == null || animationItem.getGift() == null) {
            throw new IllegalArgumentException("getSvgaAnimationConfig animationItem or giftDo must not null");
        }
        AnimationDownloadItem animationDownloadItem = AnimationDownloadManager.getInstance().getDownloadItem(animationItem.getAnimationId());
        if (animationDownloadItem == null) {
            throw new Exception("getSvgaAnimationConfig animationDownloadItem is null");
        }
        GiftDO giftDO = animationItem.getGift();
        //礼物没有特殊的动画方案，则返回原生的svga方案
        if (TextUtils.isEmpty(giftDO.animationPlanKey)) {
            return animationDownloadItem.svgaConfigModel;
        }
        if (animationDownloadItem.svgaConfigModel != null && animationDownloadItem.svgaConfigModel.anotherPlans != null && !animationDownloadItem.svgaConfigModel.anotherPlans.isEmpty()) {
            //寻找匹配的特殊动画方案，如果匹配不到，则返回null
            for (SVGAConfigModel anotherPlan : animationDownloadItem.svgaConfigModel.anotherPlans) {
                if (anotherPlan != null && giftDO.animationPlanKey.equalsIgnoreCase(anotherPlan.key)) {
                    return anotherPlan;
                }
            }
        }
        return null;
    }

    private int getAnimType(AnimationItem animationItem) {
        int resId = animationItem.getAnimationId();
        // Anything not recognised as MP4 falls back to 3, the same key used for SVGA.
        if (AnimType.getType(resId) == AnimType.SVGA_ANIM) {
            return 3;
        }
        if (AnimType.getType(resId) == AnimType.MP4) {
            return 8;
        }
        return 3;
    }

    @Override
    public void stopNotice(AnimationItem animationItem) {
        if (animationItem == null) {
            return;
        }
        // Stopping needs a match with the current item, so an item that is not playing, or any
        // item while finishing, is left alone.
        if (!isActive(animationItem)) {
            return;
        }
        AnimationPlayer animationPlayer = animationsByType.get(getAnimType(animationItem));
        if (animationPlayer == null) {
            return;
        }
        AnimationItem result = currentNotice;
        // Cleared before stopAnimation, so a callback the player fires while stopping finds no
        // active item and only posts its message.
        currentNotice = null;
        animationPlayer.stopAnimation(result);
    }

    @Override
    public void registerAnimation(AnimationPlayer animationPlayer, int animType) {
        // One player per type; registering the same type again replaces the earlier player.
        animationsByType.put(animType, animationPlayer);
    }

    private void handleLoadFailure(AnimationItem animationItem) {
        // When called from playNotice, the new item is not yet current, so this only clears a
        // current item that matches it; message 12 is posted either way.
        if (isActive(animationItem)) {
            currentNotice = null;
        }
        sendMessage(12, animationItem);
    }

    private class BigRenderCallback implements RenderCallback {
        @Override
        public void onLoadResFail(AnimationItem animationItem) {
            handleLoadFailure(animationItem);
        }

        @Override
        public void onLoadResSuccess(AnimationItem animationItem) {
            sendMessage(11, animationItem);
        }

        @Override
        public void onErrorRender(AnimationItem animationItem) {
            if (isActive(animationItem)) {
                currentNotice = null;
            }
            sendMessage(14, animationItem);
        }

        @Override
        public void onFinishingRender(AnimationItem animationItem) {
            finishing = true;
        }

        @Override
        public void onFinishRender(AnimationItem animationItem) {
            // The flag must be cleared before isActive runs, or the check would fail and the
            // finished item would stay current, keeping isBusy true.
            finishing = false;
            if (isActive(animationItem)) {
                currentNotice = null;
            }
            sendMessage(13, animationItem);
        }
    }
}
