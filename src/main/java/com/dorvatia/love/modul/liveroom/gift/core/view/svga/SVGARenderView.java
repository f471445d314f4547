/*
 * Plays a gift's SVGA animation with a renderer created for each play, and reports progress to the
 * caller's RenderCallback. playAnimation checks the item through setUpConfig, shows the dialog,
 * destroys any renderer already stored for the same animation id and starts a new one with this
 * object as its listener. Renderer events then drive the flow: onStart reports a successful load,
 * onFinishing passes on the near-end notice, and onFinish or onError hide the dialog, tell the
 * callback and clear state through resetStatus. updateAnimation raises the running renderer's
 * repeat count when the item's remaining count grows.
 */
package com.dorvatia.love.modul.liveroom.gift.core.view.svga;

import android.app.Activity;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.liveroom.gift.core.b.a.AnimationItem;
import com.dorvatia.love.modul.liveroom.gift.core.b.RenderCallback;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.bean.SVGAConfigModel;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.render.AnimationRenderConfig;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.render.AnimationRenderException;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.render.AnimationRenderListener;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.render.DynamicAnimationRender;

import java.util.concurrent.atomic.AtomicLong;

/**
 * svga动画播放者
 */
public class SVGARenderView extends BaseSvgaRenderView implements AnimationRenderListener {
    private static final String TAG = "SVGARenderView";

    //当前动画资源需要播放的次数
    private AtomicLong mLastNeedPlayCount = new AtomicLong(0);

    public SVGARenderView(Activity act) {
        super(act, R.layout.fa_live_room_gift_svga_layout);
    }

    @Override
    public void onStart() {
        if (callBack != null) {
            // The renderer has started, so the callback is told the resource loaded.
            callBack.onLoadResSuccess(mCurrentAnimation);
        }
    }

    @Override
    public void onError(AnimationRenderException exceptionOrNull) {
        // The dialog is hidden before the callback runs, and resetStatus clears all state
        // afterwards.
        hideDialog();
        if (mCurrentAnimation != null) {
            faultToleranceLogicWhenError(exceptionOrNull, mCurrentAnimation.getAnimationId());
        }
        if (mCurrentAnimation != null && callBack != null) {
            // Error code 1, which playAnimation also raises when no renderer can be created, is
            // reported as a load failure. Every other code is reported as a render error.
            if (exceptionOrNull.getErrorCode() == 1) {
                callBack.onLoadResFail(mCurrentAnimation);
            } else {
                callBack.onErrorRender(mCurrentAnimation);
            }
        }
        resetStatus();
    }

    @Override
    public void onFinishing() {
        if (callBack != null) {
            callBack.onFinishingRender(mCurrentAnimation);
        }
    }

    /**
     * No action is taken on each repeat.
     */
    @Override
    public void onRepeat() {
    }

    @Override
    public void onFinish() {
        // Runs in the same order as onError: hide the dialog, notify the callback, then reset.
        hideDialog();
        if (callBack != null) {
            callBack.onFinishRender(mCurrentAnimation);
        }
        resetStatus();
    }

    private void setUpConfig(AnimationItem item, RenderCallback callback) {
        // On either failure path, the callback receives onLoadResFail, and the previous
        // mCurrentAnimation and callBack stay as they were.
        if (item == null || item.getGift() == null) {
            if (callback != null) {
                callback.onLoadResFail(item);
            }
            return;
        }
        Object tag = item.getTag();
        SVGAConfigModel configModel = null;
        if (tag instanceof SVGAConfigModel) {
            configModel = (SVGAConfigModel) tag;
            mConfigModelMap.put(item.getAnimationId(), configModel);
        }
        if (configModel == null) {
            if (callback != null) {
                callback.onLoadResFail(item);
            }
            return;
        }
        // The current item and callback are replaced only after a config model has been stored.
        mCurrentAnimation = item;
        callBack = callback;
    }

    @Override
    public void playAnimation(AnimationItem animationItem, RenderCallback renderCallback) {
        setUpConfig(animationItem, renderCallback);
        // Stops when setup stored no config model for this item's id.
        if (mCurrentAnimation == null || mCurrentAnimation.getGift() == null || mConfigModelMap.get(animationItem.getAnimationId()) == null) {
            return;
        }

        //显示dialog，使svga渲染view可见
        showDialog();

        //当前礼物会重置前面的礼物的播放次数
        if (isSvgaPlayNotEmpty()) {
            mSvgaRenderMap.get(mCurrentAnimation.getAnimationId()).setListener(null);
            mSvgaRenderMap.get(mCurrentAnimation.getAnimationId()).destroy();
        } else {//当前播放怎存为空
            mLastNeedPlayCount.set(mCurrentAnimation.getRemainCount());
        }

        AnimationRenderConfig renderConfig = getSVGARenderConfig(animationItem);
        // A null renderer goes to onError with code 1, which hides the dialog, reports a load
        // failure and resets.
        DynamicAnimationRender renderPlayerImpl = (DynamicAnimationRender) animationRenderAgent.createRenderPlayer(mViewGroup, 1);
        if (renderPlayerImpl == null) {
            onError(new AnimationRenderException(1,
                    new IllegalArgumentException("SVGARenderView playAnimation -> create animationRenderPlayer error")));
            return;
        }
        if (mCurrentAnimation != null) {
            // The renderer is stored before play, so pause, resume, release, updateAnimation and
            // resetStatus can find it.
            mSvgaRenderMap.put(mCurrentAnimation.getAnimationId(), renderPlayerImpl);
        }
        renderPlayerImpl.setDynamicConfig(getDynamicMultiCarramIndex(animationItem.getGift()));//设置dynamic数据
        // The play count is passed as an int, and this object receives the renderer's start,
        // finish and error events.
        renderPlayerImpl.play(renderConfig, (int) mLastNeedPlayCount.get(), this);//设置svg播放的主体数据

        // Text and images are applied after play starts, and the images arrive asynchronously.
        setDynamicData(renderPlayerImpl, animationItem);
    }

    private boolean isSvgaPlayNotEmpty() {
        return mCurrentAnimation != null && mSvgaRenderMap != null && mSvgaRenderMap.get(mCurrentAnimation.getAnimationId()) != null;
    }

    @Override
    public void stopAnimation(AnimationItem animationItem) {
        // Acts only when this exact item object is the one playing. The caller is told first, then
        // the dialog is hidden and the state reset.
        if (mCurrentAnimation != null && mCurrentAnimation == animationItem) {
            if (callBack != null) {
                callBack.onFinishRender(animationItem);
            }
            hideDialog();
            resetStatus();
        }
    }

    @Override
    public void updateAnimation(AnimationItem animationItem) {
        if (isInvalidate() || mSvgaRenderMap == null || mCurrentAnimation == null) {
            return;
        }
        // Updates only apply to the item object that is playing now.
        if (animationItem != mCurrentAnimation) {
            return;
        }

        long repeatCount = animationItem.getRemainCount();
        // For example, with a stored count of 3 and a remaining count of 5, sub is 2. A remaining
        // count of 3 or less is ignored.
        long sub = repeatCount - mLastNeedPlayCount.get();
        if (sub <= 0) {
            return;
        }
        // The new count is saved before the renderer lookup, so it is kept even when no renderer
        // is found.
        mLastNeedPlayCount.set(repeatCount);
        if (mSvgaRenderMap == null || mSvgaRenderMap.get(animationItem.getAnimationId()) == null) {
            return;
        }
        //更新显示数据
        DynamicAnimationRender renderPlayerImpl = mSvgaRenderMap.get(animationItem.getAnimationId());
        renderPlayerImpl.setTextMap(getDynamicTextData(animationItem.getGift()));
        renderPlayerImpl.setDynamicConfig(getDynamicMultiCarramIndex(animationItem.getGift()));
        // The renderer receives only the increase of 2, not the new total of 5.
        renderPlayerImpl.setRepeatCount((int) sub);
    }
}
