/*
 * Chooses, for each group gift animation, between an SVGA player and an OpenGL player, and wraps
 * the caller's callback so the SVGA path can fall back to OpenGL. playAnimation picks the path,
 * records it in playingView and installs an InnerCallback. stopAnimation and capture read
 * playingView to reach the view in use, and InnerCallback clears it when a render finishes. The
 * SVGA view is built only when a flag and a memory check pass at construction, so every SVGA
 * branch checks it for null. release clears the alive flag, after which capture answers null.
 */
package com.dorvatia.love.modul.liveroom.gift.core.view.group;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.dorvatia.love.common.utils.MemInfo;
import com.dorvatia.love.modul.liveroom.gift.core.b.a.AnimationItem;
import com.dorvatia.love.modul.liveroom.gift.core.b.RenderCallback;
import com.dorvatia.love.modul.liveroom.gift.core.b.AnimationPlayer;
import com.zaltatro.dorvatia.allinone.base.animationrender.core.opengl.GLGiftView;
import com.zaltatro.dorvatia.allinone.base.animationrender.core.opengl.callback.AnimationRenderFilter;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.bean.SVGAConfigModel;
import com.zaltatro.dorvatia.core.common.http.HttpConfig;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

public class GroupGiftAdapterRenderView implements AnimationPlayer {
    private static final String TAG = "GroupGiftAdapterRenderView";
    /**
     * playingView holds one of these three values. It names the view that last got a play or a
     * fallback, and returns to none on finish or release.
     */
    private static final int PLAYING_VIEW_NONE = 0;
    private static final int PLAYING_VIEW_SVGA = 1;
    private static final int PLAYING_VIEW_GL = 2;
    private GLGroupRenderView glRenderView;
    private SVGAGroupRenderView svgaGroupRenderView;
    /**
     * Holds the InnerCallback of the latest play; each play replaces it.
     */
    private RenderCallback callBack;
    /**
     * animEnable follows setPlayAnimationsEnable, and mIsAlive turns false on release; capture
     * requires both to be true.
     */
    private boolean animEnable = true, mIsAlive = true;
    private int playingView = PLAYING_VIEW_NONE;
    /**
     * Read when visibility is set: while true, the views stay hidden even if animations are
     * enabled.
     */
    private boolean isStartRecord;

    public GroupGiftAdapterRenderView(GLGiftView glGiftView, ViewGroup viewGroup) {
        this.glRenderView = new GLGroupRenderView(glGiftView);
        // This is decided once, here. If the check fails, svgaGroupRenderView stays null for the
        // object's life and every gift plays through OpenGL.
        this.svgaGroupRenderView = isUseSVGAGroupRenderView() ? new SVGAGroupRenderView(viewGroup) : null;
    }

    /**
     * 是否使用SvgaRenderView(开关打开,且手机的RAM大于配置的G数)
     */
    private boolean isUseSVGAGroupRenderView(){
        long totalMem = MemInfo.readTotalMemory();
        // The getRetryLimit() value is scaled by 1024 three times, so a value of 3 gives a
        // threshold of 3221225472, which readTotalMemory must exceed.
        long needTotalMem = HttpConfig.getRetryLimit() * 1024 * 1024 * 1024L;
        // Needs both the isFlagJ switch and a strictly larger memory total; an equal total fails.
        if (HttpConfig.isFlagJ() && totalMem > needTotalMem) {
            return true;
        }
        return false;
    }

    @Override
    public void playAnimation(AnimationItem model, RenderCallback renderCallback) {
        // A null item or gift is reported to the caller as a load failure without touching either
        // view. Nothing is sent when the callback is also null.
        if (model == null || model.getGift() == null) {
            if (renderCallback != null) {
                renderCallback.onLoadResFail(model);
            }
            return;
        }
        Object config = model.getTag();
        // SVGA is used only when the gift has no shape, its tag is an SVGAConfigModel of version 2
        // or more, and the SVGA view exists. A version 1 config, for example, goes to OpenGL.
        if (TextUtils.isEmpty(model.getGift().shape) && config instanceof SVGAConfigModel
                && svgaGroupRenderView != null && ((SVGAConfigModel) config).version >= 2) {
            playWithSVGARenderView(model, renderCallback);
        } else {
            playWitchOpenglRenderView(model, renderCallback);
        }
    }

    private void playWitchOpenglRenderView(AnimationItem model, RenderCallback renderCallback) {
        FxLogger.debug(TAG, "GroupGiftAdapterRenderView --> playAnimation play with glView");
        // false turns off fallback, so an OpenGL load failure goes straight to the caller.
        callBack = new InnerCallback(renderCallback, false);
        playingView = PLAYING_VIEW_GL;
        glRenderView.playAnimation(model, callBack);
    }

    private void playWithSVGARenderView(AnimationItem model, RenderCallback renderCallback) {
        FxLogger.debug(TAG, "GroupGiftAdapterRenderView --> playAnimation play with svga");
        // true lets InnerCallback retry the same item on OpenGL once if SVGA reports a load
        // failure.
        callBack = new InnerCallback(renderCallback, true);
        // Set before playing because a failure raised synchronously inside playAnimation can
        // switch playingView to GL through the fallback; setting it afterwards would overwrite
        // that.
        playingView = PLAYING_VIEW_SVGA;
        svgaGroupRenderView.playAnimation(model, callBack);
    }


    @Override
    public void updateAnimation(AnimationItem model) {
        FxLogger.debug(TAG, "GroupGiftAdapterRenderView --> updateAnimation");
    }

    @Override
    public void stopAnimation(AnimationItem model) {
        FxLogger.debug(TAG, "GroupGiftAdapterRenderView --> stopAnimation");
        // Dispatches on the view recorded at play time. After a fallback playingView is GL, so the
        // stop goes to the OpenGL view. With playingView at none, nothing is stopped.
        switch (playingView) {
            case PLAYING_VIEW_GL:
                if (glRenderView != null) {
                    FxLogger.debug(TAG, "GroupGiftAdapterRenderView --> stopAnimation stop glRenderView");
                    glRenderView.stopAnimation(model);
                }
                break;
            case PLAYING_VIEW_SVGA:
                if (svgaGroupRenderView != null) {
                    FxLogger.debug(TAG, "GroupGiftAdapterRenderView --> stopAnimation stop svgaRenderView");
                    svgaGroupRenderView.stopAnimation(model);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the SVGA view takes pause and resume; an OpenGL animation is not paused here.
     */
    public void pause() {
        if (svgaGroupRenderView != null) {
            svgaGroupRenderView.pause();
        }
    }

    public void resume() {
        if (svgaGroupRenderView != null) {
            svgaGroupRenderView.resume();
        }
    }

    public void release() {
        FxLogger.debug(TAG, "GroupGiftAdapterRenderView --> release");
        // Cleared first so any capture after release answers null instead of reaching the released
        // views.
        mIsAlive = false;
        playingView = PLAYING_VIEW_NONE;
        if (glRenderView != null) {
            glRenderView.release();
        }
        if (svgaGroupRenderView != null) {
            svgaGroupRenderView.release();
        }
    }

    public void capture(AnimationRenderFilter filter) {
        // Only the OpenGL view can capture. In every other case the filter still gets a null
        // result, so the caller always receives an answer.
        if (glRenderView != null && playingView == PLAYING_VIEW_GL && animEnable && mIsAlive) {
            glRenderView.capture(filter);
        } else {
            filter.onCaptureResult(null);
        }
    }

    /**
     * 直播间是否允许播放礼物动画
     */
    public void setPlayAnimationsEnable(boolean enable) {
        FxLogger.debug(TAG, "GroupGiftAdapterRenderView --> setPlayAnimationsEnable enable:" + enable);
        this.animEnable = enable;
        //设置包含glRenderView和svgaGroupRenderView的可见性
        setVisible(animEnable && !isStartRecord);
    }


    private void setVisible(boolean visible) {
        if (glRenderView != null) {
            // The second argument is true in every case except when the views are hidden while
            // recording is on.
            glRenderView.setVisible(visible, visible || !isStartRecord);
        }
        if (svgaGroupRenderView != null) {
            svgaGroupRenderView.setVisible(visible);
        }
    }

    /**
     * 内部封装的RenderCallback
     */
    private class InnerCallback implements RenderCallback {

        private RenderCallback originCallback;
        private boolean needDegradation;
        /**
         * Set on the first fallback so that a second load failure, now coming from OpenGL, reaches
         * the caller instead of retrying again.
         */
        private boolean downgrading;

        public InnerCallback(RenderCallback originCallback, boolean needDegradation) {
            this.originCallback = originCallback;
            this.needDegradation = needDegradation;
        }

        @Override
        public void onLoadResSuccess(AnimationItem model) {
            FxLogger.debug(TAG, "InnerCallback --> onLoadResSuccess start");
            if (originCallback != null) {
                originCallback.onLoadResSuccess(model);
            }
        }

        @Override
        public void onLoadResFail(AnimationItem model) {
            FxLogger.debug(TAG, "InnerCallback --> onLoadResFail start");
            // Example: SVGA fails to load and downgrading is false, so playingView becomes GL and
            // the item is replayed on OpenGL with this same callback. If that load also fails, the
            // else branch forwards the failure to the caller.
            if (needDegradation) {
                FxLogger.debug(TAG, "InnerCallback --> onLoadResFail needDegradation");
                if (!downgrading && glRenderView != null) {
                    downgrading = true;
                    playingView = PLAYING_VIEW_GL;
                    FxLogger.debug(TAG, "InnerCallback --> onLoadResFail needDegradation play with glView");
                    glRenderView.playAnimation(model, this);
                } else {
                    if (originCallback != null) {
                        FxLogger.debug(TAG, "InnerCallback --> onLoadResFail needDegradation return onLoadResFail");
                        this.originCallback.onLoadResFail(model);
                    }
                }
            } else {
                FxLogger.debug(TAG, "InnerCallback --> onLoadResFail not needDegradation");
                if (originCallback != null) {
                    originCallback.onLoadResFail(model);
                }
            }
        }

        @Override
        public void onErrorRender(AnimationItem model) {
            FxLogger.debug(TAG, "InnerCallback --> onErrorRender start");
            if (originCallback != null) {
                originCallback.onErrorRender(model);
            }
        }

        @Override
        public void onFinishingRender(final AnimationItem model) {
            FxLogger.debug(TAG, "InnerCallback --> onFinishingRender start");
            if (originCallback != null) {
                originCallback.onFinishingRender(model);
            }
        }

        @Override
        public void onFinishRender(AnimationItem model) {
            FxLogger.debug(TAG, "InnerCallback --> onFinishRender start");
            // Cleared before forwarding so that, once the render has ended, capture stops
            // delegating and stopAnimation does nothing.
            playingView = PLAYING_VIEW_NONE;
            if (originCallback != null) {
                originCallback.onFinishRender(model);
            }
        }
    }


}
