/*
 * Plays MP4 gift animations through a pausable render that is created inside the given container
 * on first use, one session per animation item. playAnimation validates the item and builds a
 * render config from its Mp4ConfigModel. It then either starts a new session at once or, while the
 * current session has not ended, parks it as the single held session. Each session listens to the
 * render and forwards start, finishing, finish and error events to the caller's RenderCallback. On
 * finish or error a session ends itself and notifies the view, which hides the display and starts
 * the held session if there is one. updateAnimation adds loops to the running item, stopAnimation
 * and release cut playback short, and onResume, onStop and canShow resume, pause and mute the
 * shared render.
 */
package com.dorvatia.love.modul.liveroom.gift.core.view.mp4;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.liveroom.gift.core.b.RenderCallback;
import com.dorvatia.love.modul.liveroom.gift.core.b.AnimationPlayer;
import com.dorvatia.love.modul.liveroom.gift.core.b.a.AnimationItem;
import com.dorvatia.love.modul.liveroom.gift.core.view.IDisplayCallback;
import com.dorvatia.love.modul.liveroom.gift.core.view.ISupportDisplayCallback;
import com.dorvatia.love.modul.liveroom.gift.service.AnimationDownloadManager;
import com.zaltatro.dorvatia.allinone.base.animationrender.agent.AnimationRenderAgent;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.render.AnimationRenderConfig;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.render.AnimationRenderException;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.render.AnimationRenderListener;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.render.PausableAnimationRender;
import com.zaltatro.dorvatia.allinone.base.log2.AppLog;
import com.zaltatro.dorvatia.allinone.watch.gift.core.view.model.Mp4ConfigModel;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import java.io.File;
import java.lang.ref.WeakReference;

public class MP4RenderView implements AnimationPlayer,
        ISupportDisplayCallback {

    private static final String TAG = "MP4RenderView";
    /**
     * Holds the view only weakly, so this callback does not by itself keep the view reachable;
     * once the view is collected, onEnd does nothing.
     */
    private static class SessionEndCallBack implements ISessionEndCallBack {
        private WeakReference<MP4RenderView> renderViewWeakReference;

        public SessionEndCallBack(MP4RenderView mp4RenderView) {
            renderViewWeakReference = new WeakReference<>(mp4RenderView);
        }

        @Override
        public void onEnd(AnimationItem animationItem) {
            MP4RenderView renderView = renderViewWeakReference.get();
            if (renderView != null) {
                renderView.handleSessionEnd();
            }
        }
    }

    private AnimationRenderAgent mRenderAgent;
    /**
     * Kept as a field because each session holds it only weakly; without this strong reference it
     * could be collected, and sessions would stop reporting their end.
     */
    private ISessionEndCallBack mEndCallBack;
    private PausableAnimationRender mMP4Render;
    /**
     * At most one animation waits here for the current session to end.
     */
    private volatile MP4PlayerSession mHoldSession;
    private volatile MP4PlayerSession mCurrentSession;
    /**
     * Remembered so that a render created later is muted according to the latest value.
     */
    private boolean canShow = true;
    private ViewGroup rootView;
    private IDisplayCallback displayCallback;

    private interface ISessionEndCallBack {

        void onEnd(AnimationItem animationItem);
    }

    /**
     * One playback of one AnimationItem. release() clears isAlive to silence caller callbacks,
     * while end() sets isEnd so the session reports its end at most once; events are dropped after
     * either, except that onFinish still ends a released session.
     */
    private static class MP4PlayerSession implements AnimationRenderListener {

        private boolean isAlive = true;
        private WeakReference<RenderCallback> callBackWeakReference;
        private WeakReference<ISessionEndCallBack> sessionEndCallBackWeakReference;
        private int lastTotalCount;
        private volatile AnimationItem mCurrentAnimation;
        private AnimationRenderConfig renderConfig;
        private boolean isEnd;
        private boolean hasStarted = false;

        public MP4PlayerSession(AnimationItem mCurrentAnimation, AnimationRenderConfig renderConfig, RenderCallback renderCallback, ISessionEndCallBack sessionEndCallBack) {
            this.renderConfig = renderConfig;
            this.mCurrentAnimation = mCurrentAnimation;
            this.callBackWeakReference = new WeakReference<RenderCallback>(renderCallback);
            this.sessionEndCallBackWeakReference = new WeakReference<>(sessionEndCallBack);
            // The remaining count at creation is both the loop count passed to play and the
            // baseline for later increases.
            lastTotalCount = mCurrentAnimation.getRemainCount();
        }

        @Override
        public void onStart() {
            if (isEnd() || isInvalidate()) {
                return;
            }
            // Whether the render got this far decides, in onError, which failure callback the
            // caller receives.
            hasStarted = true;
            RenderCallback callback = getCallBack();
            if (callback == null) {
                return;
            }
            callback.onLoadResSuccess(mCurrentAnimation);
        }

        @Override
        public void onRepeat() {

        }

        @Override
        public void onError(AnimationRenderException e) {
            // 上大礼物的统计上报
            if (mCurrentAnimation != null) {
                AppLog.debug("BigGiftVersionMerger", "MP4RenderView onError giftId=" + mCurrentAnimation.getAnimationId() + ", errorCode=" + e.getErrorCode());
                // Error code 1 drops this animation id's resource from the download manager; every
                // error with a non-null animation is reported to stats, even for a session already
                // ended or released.
                if (e.getErrorCode() == 1) {
                    AnimationDownloadManager.getInstance().removeResource(mCurrentAnimation.getAnimationId());
                } else if (e.getErrorCode() != 4) {
                    e.getErrorCode();
                }

                EventReporter.reportEventWithParams("qs_big_gift_source_download", String.valueOf(mCurrentAnimation.getAnimationId()), String.valueOf(e.getErrorCode()));
            }
            // Unlike onFinish, a released session that errors does not call end(), so the view
            // gets no end notification and a held session is not started from here.
            if (isEnd() || isInvalidate()) {
                return;
            }
            end();
            RenderCallback callback = getCallBack();
            if (callback != null) {
                // Started sessions report a render error; sessions that never started report a
                // load failure.
                if (hasStarted) {
                    callback.onErrorRender(mCurrentAnimation);
                } else {
                    callback.onLoadResFail(mCurrentAnimation);
                }
            }
        }

        @Override
        public void onFinishing() {
            if (isEnd() || isInvalidate()) {
                return;
            }
            RenderCallback callback = getCallBack();
            if (callback == null) {
                return;
            }
            callback.onFinishingRender(mCurrentAnimation);
        }

        @Override
        public void onFinish() {
            if (isEnd()) {
                return;
            }
            // end() runs before the released check, so a session stopped by stopAnimation or
            // release still ends and lets the view start the held session, but its caller gets no
            // onFinishRender from here.
            end();
            if (isInvalidate()) {
                return;
            }
            RenderCallback callback = getCallBack();
            if (callback == null) {
                return;
            }
            callback.onFinishRender(mCurrentAnimation);
        }

        @Nullable
        public RenderCallback getCallBack() {
            return callBackWeakReference.get();
        }

        public AnimationItem getCurrentAnimation() {
            return mCurrentAnimation;
        }

        public boolean isEnd() {
            return isEnd;
        }

        public long getTotalPlayCount() {
            return lastTotalCount;
        }

        public AnimationRenderConfig getRenderConfig() {
            return renderConfig;
        }

        /**
         * Returns only the rise over the last known total, e.g. last 3 and new 5 returns 2 and
         * stores 5; a later 4 gives -1, so it returns 0 and keeps 5.
         */
        public long addPlayCountAndReturnDiffCount(int totalCount) {
            int changePlayCount = totalCount - lastTotalCount;
            if (changePlayCount <= 0) {
                FxLogger.debug(TAG, "MP4PlayerSession addPlayCountAndReturnDiffCount totalCount:" + totalCount + "  addCount:" + changePlayCount);
                return 0;
            }
            FxLogger.debug(TAG, "MP4PlayerSession addPlayCountAndReturnDiffCount totalCount:" + totalCount + "  addCount:" + changePlayCount);
            lastTotalCount = totalCount;
            return changePlayCount;
        }

        private void end() {
            FxLogger.debug(TAG, "MP4PlayerSession end");
            // isEnd is set before notifying, so handleSessionEnd already sees this session as
            // ended.
            isEnd = true;
            ISessionEndCallBack sessionEndCallBack = sessionEndCallBackWeakReference.get();
            if (sessionEndCallBack != null) {
                sessionEndCallBack.onEnd(mCurrentAnimation);
            }
        }

        public void release() {
            isAlive = false;
        }

        private boolean isInvalidate() {
            return !isAlive;
        }
    }

    /**
     * Nothing is rendered until the first playAnimation creates the render inside container.
     */
    public MP4RenderView(ViewGroup container) {
        rootView = container;
        mEndCallBack = new SessionEndCallBack(this);
        mRenderAgent = new AnimationRenderAgent();
    }

    @Override
    public void playAnimation(AnimationItem animationItem, RenderCallback renderCallback) {
        FxLogger.debug(TAG, "playAnimation start");
        if (!checkValidity(animationItem, renderCallback)) {
            return;
        }
        AnimationRenderConfig renderConfig = initMP4Render(animationItem);
        // The agent may give no render; then, when a callback exists, the resource is removed and
        // a load failure reported.
        if (mMP4Render == null) {
            if (renderCallback != null) {
                AnimationDownloadManager.getInstance().removeResource(animationItem.getAnimationId());
                renderCallback.onLoadResFail(animationItem);
            }
            return;
        }

        // 之前开始的session还没有结束， 因此这里把这个暂时保存起来
        if (mCurrentSession != null && !mCurrentSession.isEnd()) {
            FxLogger.debug(TAG, "playAnimation create hold session");
            // Only one animation can wait: a previously held session is replaced here and is never
            // started or released.
            mHoldSession = createPlayerSession(animationItem, renderConfig, renderCallback);
        } else {
            FxLogger.debug(TAG, "playAnimation create current session");
            mCurrentSession = createPlayerSession(animationItem, renderConfig, renderCallback);
            // 立即播放
            startMp4Player(mCurrentSession);
        }
        // onShow fires whether the item started playing or was only queued.
        if (displayCallback != null) {
            displayCallback.onShow();
        }
    }

    private AnimationRenderConfig initMP4Render(AnimationItem animationItem) {
        Mp4ConfigModel mp4ConfigModel = (Mp4ConfigModel) animationItem.getTag();
        AnimationRenderConfig renderConfig = new AnimationRenderConfig();
        renderConfig.config = mp4ConfigModel;
        // resourceDir is the parent directory of filePath, e.g. /x/gifts/a.mp4 gives /x/gifts.
        renderConfig.resourceDir = new File(mp4ConfigModel.filePath).getParent();
        // The render is built on the first call (or the first after release) and kept for the rest.
        if (mMP4Render == null) {
            // The cast assumes the agent returns a pausable render; it is built with the first
            // item's resource directory and reused for later items.
            mMP4Render = (PausableAnimationRender) mRenderAgent.createRender(rootView,
                    renderConfig.resourceDir);
        }
        // Reapplies the stored mute state, which matters when the render was just created.
        canShow(canShow);

        return renderConfig;
    }

    /**
     * Requires a non-null item with a gift, a Mp4ConfigModel tag and a non-empty file path; each
     * failure reports onLoadResFail, possibly with a null item, and stops playAnimation.
     */
    private boolean checkValidity(AnimationItem animationItem, RenderCallback renderCallback) {
        if (animationItem == null || animationItem.getGift() == null) {
            if (renderCallback != null) {
                renderCallback.onLoadResFail(animationItem);
            }
            return false;
        }
        if (!(animationItem.getTag() instanceof Mp4ConfigModel)) {
            FxLogger.debug(TAG, "checkValidity not mp4 config");
            if (renderCallback != null) {
                renderCallback.onLoadResFail(animationItem);
            }
            return false;
        }
        if (TextUtils.isEmpty(((Mp4ConfigModel) animationItem.getTag()).filePath)) {
            FxLogger.debug(TAG, "checkValidity animationConfig is null");

            if (renderCallback != null) {
                renderCallback.onLoadResFail(animationItem);
            }
            return false;
        }

        return true;
    }

    private MP4PlayerSession createPlayerSession(AnimationItem animationItem,
                                                 AnimationRenderConfig renderConfig, RenderCallback renderCallback) {
        MP4PlayerSession session = new MP4PlayerSession(animationItem, renderConfig, renderCallback, mEndCallBack);

        return session;
    }


    @Override
    public void stopAnimation(AnimationItem animationItem) {
        // 强制结束当前正在播放的动画
        if (mMP4Render != null && mCurrentSession != null && mCurrentSession.getCurrentAnimation() == animationItem) {
            FxLogger.debug(TAG, "stopAnimation start");
            RenderCallback callBack = mCurrentSession.getCallBack();
            if (callBack != null) {
                callBack.onFinishRender(animationItem);
            }
            // The caller was told of the finish above; releasing before stop means any onFinish
            // the render then delivers only ends the session and moves on to the held one.
            mCurrentSession.release();
            mMP4Render.stop();
        }

    }

    private void startMp4Player(MP4PlayerSession session) {
        if (mMP4Render == null) {
            return;
        }
        // The loop count is the item's remaining count at session creation, narrowed from long to
        // int.
        mMP4Render.play(session.getRenderConfig(), (int) session.getTotalPlayCount(), session);
    }


    @Override
    public void updateAnimation(AnimationItem animationItem) {
        if (mMP4Render != null && mCurrentSession != null && mCurrentSession.getCurrentAnimation() == animationItem) {
            FxLogger.debug(TAG, "updateAnimation start");
            // The render receives the increase since the last update rather than the new total; a
            // count that fell or stayed the same adds nothing.
            int addCount = (int) mCurrentSession.addPlayCountAndReturnDiffCount(animationItem.getRemainCount());
            if (addCount <= 0) {
                return;
            }

            FxLogger.debug(TAG, "updateAnimation add loop:" + addCount);
            mMP4Render.setRepeatCount(addCount);
        }
    }

    /**
     * Runs from a session's end(). Since end() has already set isEnd, an ending current session is
     * not cleared here; it stays in the ended state until a held session replaces it, and
     * playAnimation treats an ended current session as free.
     */
    private void handleSessionEnd() {
        FxLogger.debug(TAG, "handleSessionEnd start");
        if (mCurrentSession != null && !mCurrentSession.isEnd()) {
            mCurrentSession = null;
        }
        // The display is hidden on every session end, even when a held session is about to start.
        if (displayCallback != null) {
            displayCallback.onHide();
        }
        if (mHoldSession == null) {
            return;
        }
        mCurrentSession = mHoldSession;
        mHoldSession = null;
        FxLogger.debug(TAG, "handleSessionEnd play hold session");
        startMp4Player(mCurrentSession);
    }

    public void onResume() {
        FxLogger.debug(TAG, "onResume start");
        if (mMP4Render == null) {
            return;
        }
        // Continues whatever onStop paused; sessions are untouched, so playback resumes within the
        // same session.
        mMP4Render.resume();
    }

    public void onStop() {
        FxLogger.debug(TAG, "onStop start");
        if (mMP4Render == null) {
            return;
        }
        mMP4Render.pause();
    }

    public void release() {
        FxLogger.debug(TAG, "release start");
        // Sessions are released before the render stops, so their callbacks no longer reach
        // callers.
        if (mCurrentSession != null) {
            mCurrentSession.release();
            mCurrentSession = null;
        }
        if (mHoldSession != null) {
            mHoldSession.release();
            mHoldSession = null;
        }
        if (mMP4Render != null) {
            mMP4Render.stop();
            // Dropping the render makes the next playAnimation build a new one.
            mMP4Render = null;
        }
    }

    public void canShow(boolean canShow) {
        FxLogger.debug(TAG, "canShow:" + canShow);
        this.canShow = canShow;
        // Without a render the value is only stored; initMP4Render applies it once a render
        // exists.
        if (mMP4Render == null) {
            return;
        }
        // The render is muted while showing is not allowed.
        mMP4Render.setMute(!canShow);
    }

    @Override
    public void setDisplayCallback(IDisplayCallback displayCallback) {
        this.displayCallback = displayCallback;
    }
}
