/*
 * Adapts an Mp4Player built on the given view group to the render interface. Play resolves an
 * Mp4ConfigModel and starts the player with a shared callback, which turns player state codes and
 * errors into listener calls. Start, stop, pause, resume, repeat count and mute are passed
 * straight to the player.
 */
package com.zaltatro.dorvatia.allinone.base.animationrender.service.render;

import android.view.ViewGroup;

import com.zaltatro.dorvatia.allinone.base.animationrender.core.mp4.Mp4Player;
import com.zaltatro.dorvatia.allinone.base.animationrender.core.mp4.Mp4PlayerImpl;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.preprocessor.AnimationPreprocessor;
import com.zaltatro.dorvatia.allinone.watch.gift.core.view.model.Mp4ConfigModel;

public class Mp4AnimationRender implements PausableAnimationRender {
    private Mp4Player player;
    private AnimationRenderListener listener;
    private Mp4Callback callback = new Mp4Callback();
    /**
     * Read by Mp4Interceptor to answer the player's intercept checks; when null, the answer is
     * always false.
     */
    Interceptor interceptor;

    public Mp4AnimationRender(ViewGroup viewGroup) {
        player = new Mp4PlayerImpl(viewGroup);
    }

    @Override
    public void play(AnimationRenderConfig config, int repeat, AnimationRenderListener listener) {
        // Uses the model carried in the config if it is an Mp4ConfigModel, otherwise looks it up
        // by config id in the preprocessor; if both fail, the given listener gets error code -1
        // and the player is not touched.
        Mp4ConfigModel mp4ConfigModel = null;
        if (config.getModel() instanceof Mp4ConfigModel) {
            mp4ConfigModel = (Mp4ConfigModel) config.getModel();
        }
        if (mp4ConfigModel == null) {
            mp4ConfigModel = AnimationPreprocessor.getInstance().getConfig(config.id, Mp4ConfigModel.class);
        }
        if (mp4ConfigModel == null) {
            if (listener != null) {
                listener.onError(new AnimationRenderException(-1, new IllegalArgumentException("mp4ConfigModel not found!")));
            }
            return;
        }
        // Stored only after a model is found, so a failed play leaves the previous listener in
        // place.
        this.listener = listener;
        player.play(mp4ConfigModel.path, repeat, callback);
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void setRepeatCount(int count) {
        player.setRepeatCount(count);
    }

    @Override
    public void setListener(AnimationRenderListener listener) {
        this.listener = listener;
    }

    @Override
    public void setMute(boolean isMute) {
        player.setMute(isMute);
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void destroy() {
        //do nothing
    }

    @Override
    public void clear() {
        //do nothing
    }


    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void resume() {
        player.resume();
    }

    private class Mp4Callback implements Mp4Player.Callback {

        /**
         * Updates the player state before the listener check, so state tracking continues with no
         * listener; codes 1, 2 and 3 map to start, finishing and finish, and other codes reach no
         * listener.
         */
        @Override
        public void onStateChanged(int status) {
            player.updateState(status);
            if (listener == null) return;
            switch (status) {
                case 1:
                    listener.onStart();
                    break;
                case 2:
                    listener.onFinishing();
                    break;
                case 3:
                    listener.onFinish();
                    break;
            }
        }

        @Override
        public void onError(int what, String errorInfo) {
            if (listener == null) return;
            listener.onError(new AnimationRenderException(what, new RuntimeException(errorInfo)));
        }
    }
}
