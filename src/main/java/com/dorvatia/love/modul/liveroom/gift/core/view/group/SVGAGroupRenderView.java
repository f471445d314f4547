/*
 * Plays a gift animation through an SVGA renderer created for each item, and turns the renderer's
 * events into RenderCallback calls. playAnimation first stores the item, its SVGAConfigModel and
 * its callback in setUpConfig. It then destroys any earlier player, builds a config from the
 * model's directory, starts a new player with this object as listener, and loads the gift image
 * asynchronously into the "giftUrl" slot. onStart, onFinishing, onFinish and onError report
 * against the stored item. Finish, error and a matching stopAnimation all end in resetStatus,
 * which clears the state and destroys the player.
 */
package com.dorvatia.love.modul.liveroom.gift.core.view.group;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dorvatia.love.common.image.ImageLoadingListener;
import com.dorvatia.love.modul.liveroom.gift.core.b.a.AnimationItem;
import com.dorvatia.love.modul.liveroom.gift.core.b.RenderCallback;
import com.dorvatia.love.modul.liveroom.gift.core.b.AnimationPlayer;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftDO;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.animationrender.agent.AnimationRenderAgent;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.bean.SVGAConfigModel;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.render.AnimationRenderConfig;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.render.AnimationRenderException;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.render.AnimationRenderListener;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.render.DynamicAnimationRender;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays one SVGA gift at a time. It holds the current item, player and callback until the gift
 * finishes, errors or is stopped, and the config of the item last offered.
 */
public class SVGAGroupRenderView implements AnimationPlayer, AnimationRenderListener {

    private static final String TAG = "SVGAGroupRenderView";
    /**
     * Both fields are set in setUpConfig and cleared by resetStatus.
     */
    private volatile AnimationItem mCurrentAnimation;
    private volatile SVGAConfigModel mCurrentConfigModel;
    /**
     * At most one player is held at a time; it is replaced on each play and set to null in
     * resetStatus.
     */
    private DynamicAnimationRender mCurrentSvgaPlayer;
    private RenderCallback callBack;
    private ViewGroup viewGroup;
    protected AnimationRenderAgent animationRenderAgent;

    public SVGAGroupRenderView(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
        this.animationRenderAgent = new AnimationRenderAgent();
    }

    @Override
    public void playAnimation(AnimationItem model, RenderCallback renderCallback) {
        setUpConfig(model, renderCallback);
        // Stops here when setUpConfig rejected the item; that method has already reported the
        // failure.
        if (mCurrentAnimation == null || mCurrentConfigModel == null || mCurrentAnimation.getGift() == null) {
            return;
        }
        if (mCurrentSvgaPlayer != null) {
            // The listener is detached before destroy so the old player no longer reports to this
            // object while the new item is current.
            mCurrentSvgaPlayer.setListener(null);
            mCurrentSvgaPlayer.destroy();
        }
        AnimationRenderConfig animationRenderConfig = getSVGARenderConfig(model);
        // 1: SVGA 类型的渲染播放器
        DynamicAnimationRender animationRenderPlayer = (DynamicAnimationRender) animationRenderAgent.createRenderPlayer(viewGroup, 1);
        if (animationRenderPlayer == null) {
            // Error code 1 makes onError report a load failure. With GroupGiftAdapterRenderView's
            // callback, that triggers the OpenGL fallback for this item.
            onError(new AnimationRenderException(1, new IllegalArgumentException("SVGARenderView playAnimation -> create animationRenderPlayer error")));
            return;
        }
        mCurrentSvgaPlayer = animationRenderPlayer;
        mCurrentSvgaPlayer.play(animationRenderConfig, 1, this);
        // The image is applied after play starts and arrives later through the async loader. If
        // loading fails, the player gets no image map.
        setDynamicImageData(mCurrentSvgaPlayer, model.getGift());
    }

    @Override
    public void updateAnimation(AnimationItem model) {

    }

    @Override
    public void stopAnimation(AnimationItem model) {
        // Compares by reference, so an equal but different item object does not stop the current
        // gift. The callback hears onFinishRender before the state is cleared.
        if (mCurrentAnimation != null && mCurrentAnimation == model) {
            if (callBack != null) {
                callBack.onFinishRender(model);
            }
            resetStatus();
        }
    }

    /**
     * pause maps to the player's stop and resume to its start; both do nothing when no player is
     * active.
     */
    public void pause() {
        if (mCurrentSvgaPlayer != null) {
            mCurrentSvgaPlayer.stop();
        }
    }

    public void resume() {
        //恢复播放
        if (mCurrentSvgaPlayer != null) {
            mCurrentSvgaPlayer.start();
        }
    }

    private void setUpConfig(AnimationItem model, RenderCallback renderCallback) {
        FxLogger.debug("SVGATest", "SVGAGroupRenderView --> setUpConfig animationItem:" + model);
        // The config is the new item's, so the previous gift's cannot pass the checks for it.
        mCurrentConfigModel = null;
        if (model == null || model.getGift() == null) {
            if (renderCallback != null) {
                renderCallback.onLoadResFail(model);
            }
            return;
        }
        Object config = model.getTag();
        // Any other tag type leaves the config null, which the next check reports as a load
        // failure.
        if (config instanceof SVGAConfigModel) {
            mCurrentConfigModel = (SVGAConfigModel) config;

        }
        if (mCurrentConfigModel == null) {
            if (renderCallback != null) {
                renderCallback.onLoadResFail(model);
            }
            FxLogger.debug(TAG, "SVGAGroupRenderView.setUpConfig()---->> fail : "
                    + (mCurrentAnimation == null ? "" : mCurrentAnimation.toString()));
            return;
        }
        // The item and callback are stored only after the config is accepted, so a rejected item
        // leaves them unchanged.
        mCurrentAnimation = model;
        callBack = renderCallback;
        FxLogger.debug(TAG, "SVGAGroupRenderView setUpConfig --> giftCount:" + mCurrentAnimation.getRemainCount());
    }

    /**
     * 添加动态图片显示礼物
     */
    protected void setDynamicImageData(DynamicAnimationRender svgaAnimationRender, GiftDO giftDO) {
        if (svgaAnimationRender == null || giftDO == null) {
            return;
        }
        // Picks the first non-empty of mobileImage, imageTrans and image. When all three are
        // empty, addDynamicImageData returns without loading anything.
        String url = !TextUtils.isEmpty(giftDO.mobileImage) ? giftDO.mobileImage :
                (!TextUtils.isEmpty(giftDO.imageTrans) ? giftDO.imageTrans :
                        giftDO.image);
        addDynamicImageData(svgaAnimationRender, "giftUrl", url);
    }

    /**
     * 改变指定key的动画图片
     *
     * @param key 要改变图片的key
     * @param url 图片地址
     */
    private void addDynamicImageData(final DynamicAnimationRender svgaAnimationRender, final String key, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        AppHelper.getImageLoader().loadBitmapAsync(AppHelper.getApplication(), url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, String failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // A null or recycled bitmap is dropped. Otherwise a new single-entry map under the
                // given key is handed to the player.
                if (bitmap != null && !bitmap.isRecycled()) {
                    Map<String, Bitmap> bitmapMap = new HashMap<>();
                    bitmapMap.put(key, bitmap);
                    svgaAnimationRender.setImageMap(bitmapMap);
                }
            }

            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    private void resetStatus() {
        FxLogger.debug(TAG, "SVGAGroupRenderView --> resetStatus");
        // Clearing the callback means any later listener call finds no callback and reports
        // nothing.
        mCurrentConfigModel = null;
        mCurrentAnimation = null;
        callBack = null;
        if (mCurrentSvgaPlayer != null) {
            // Detached before destroy, as in playAnimation, so the destroyed player no longer
            // reports here.
            mCurrentSvgaPlayer.setListener(null);
            mCurrentSvgaPlayer.destroy();
            mCurrentSvgaPlayer = null;
        }
    }

    public void release() {
        // Destroys only the active player; it does not call resetStatus.
        if (mCurrentSvgaPlayer != null) {
            mCurrentSvgaPlayer.destroy();
        }
    }

    @Override
    public void onStart() {
        // The start of playback is reported as a successful resource load.
        if (callBack != null) {
            callBack.onLoadResSuccess(mCurrentAnimation);
            FxLogger.debug(TAG, "SVGAGroupRenderView --> onRealPlay");
        }
    }

    @Override
    public void onRepeat() {

    }

    @Override
    public void onFinishing() {
        if (callBack != null) {
            callBack.onFinishingRender(mCurrentAnimation);
        }
    }

    @Override
    public void onFinish() {
        // The callback runs before resetStatus because the reset clears both the callback and the
        // current item.
        if (callBack != null) {
            callBack.onFinishRender(mCurrentAnimation);
            FxLogger.debug(TAG, "SVGAGroupRenderView --> onFinished");
        }
        resetStatus();
    }

    @Override
    public void onError(AnimationRenderException e) {
        // Nothing is reported when no item is current, but the reset below still runs.
        if (mCurrentAnimation != null && callBack != null) {
            // 错误码 1: 资源加载失败
            if (e != null && e.getErrorCode() == 1) {
                callBack.onLoadResFail(mCurrentAnimation);
            } else {
                callBack.onErrorRender(mCurrentAnimation);
            }
        }
        FxLogger.debug(TAG, "SVGAGroupRenderView --> onError");
        resetStatus();
    }

    public void setVisible(boolean visible) {
        if (viewGroup == null) {
            return;
        }
        // Uses GONE rather than INVISIBLE, so the hidden group takes no layout space.
        viewGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 返回具体产品的渲染配置
     *
     * @param mCurrentAnimation 当前渲染动画任务
     */
    protected AnimationRenderConfig getSVGARenderConfig(AnimationItem mCurrentAnimation) {
        // The cast holds because playAnimation calls this only after setUpConfig has accepted the
        // same item's tag as an SVGAConfigModel.
        SVGAConfigModel configModel = (SVGAConfigModel) mCurrentAnimation.getTag();
        return getAnimationRenderConfig(configModel);
    }

    /**
     * 解析并拼装RenderConfig
     *
     * @param configModel 下载到本地的动画配置
     */
    protected AnimationRenderConfig getAnimationRenderConfig(SVGAConfigModel configModel) {
        AnimationRenderConfig config = new AnimationRenderConfig();
        config.configModel = configModel;
        // A relative dirPath is resolved against the process working directory by
        // File.getAbsolutePath.
        config.resourcePath = new File(configModel.dirPath).getAbsolutePath();
        return config;
    }
}
