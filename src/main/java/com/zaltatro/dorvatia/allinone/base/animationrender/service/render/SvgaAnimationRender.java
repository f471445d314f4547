/*
 * Adapts an FASVGAPlayer built on the given view group to the dynamic render interface. Play
 * resolves an SVGAConfigModel, attaches the shared callback and starts the player. The callback
 * forwards start, finishing, finish, repeat and error events to whatever listener is current.
 * Text, image and dynamic config maps, repeat count, mute, destroy and clear go straight to the
 * player.
 */
package com.zaltatro.dorvatia.allinone.base.animationrender.service.render;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.FASVGAPlayer;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.SVGAException;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.bean.SVGAConfigModel;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.callback.SVGAPlayCallback;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.dynamic.SVGADynamicConfig;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.preprocessor.AnimationPreprocessor;

import java.util.Map;

public class SvgaAnimationRender implements DynamicAnimationRender {
    private FASVGAPlayer player;
    private AnimationRenderListener listener;
    /**
     * One instance is reused for every play; it reads the listener field when events arrive, so
     * setListener redirects later events of a running play.
     */
    private SvgaCallback callback = new SvgaCallback();

    public SvgaAnimationRender(ViewGroup viewGroup) {
        player = new FASVGAPlayer(viewGroup);
    }

    @Override
    public void play(AnimationRenderConfig config, int repeat, AnimationRenderListener listener) {
        // Prefers the model carried in the config and falls back to a preprocessor lookup by
        // config id; with neither, the given listener gets error code -1 and playback does not
        // start.
        SVGAConfigModel svgaConfigModel = null;
        if (config.getModel() instanceof SVGAConfigModel) {
            svgaConfigModel = (SVGAConfigModel) config.getModel();
        }
        if (svgaConfigModel == null) {
            svgaConfigModel = AnimationPreprocessor.getInstance().getConfig(config.id, SVGAConfigModel.class);
        }
        if (svgaConfigModel == null) {
            if (listener != null) {
                listener.onError(new AnimationRenderException(-1, new IllegalArgumentException("svgaConfigModel not found!")));
            }
            return;
        }
        // The listener is kept only after a model is found, so a failed play keeps the previous
        // one.
        this.listener = listener;
        // Re-attached on each play before starting, so events from this play reach the callback.
        player.setCallback(callback);
        player.play(svgaConfigModel, repeat);
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void stop() {

    }

    @Override
    public void destroy() {
        player.destroy();
    }

    @Override
    public void clear() {
        player.clear();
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
    public void setTextMap(Map<String, String> textMap) {
        player.setTextMap(textMap);
    }

    @Override
    public void setImageMap(Map<String, Bitmap> imageMap) {
        player.setImageMap(imageMap);
    }

    @Override
    public void setDynamicConfig(SVGADynamicConfig dynamicConfig) {
        player.setDynamicConfig(dynamicConfig);
    }

    private class SvgaCallback implements SVGAPlayCallback {

        @Override
        public void onStart() {
            if (listener == null) return;
            listener.onStart();
        }

        @Override
        public void onFinishing() {
            if (listener == null) return;
            listener.onFinishing();
        }

        @Override
        public void onFinish() {
            if (listener == null) return;
            listener.onFinish();
        }

        @Override
        public void onError(SVGAException e) {
            if (listener == null) return;
            // Converts the player exception to a render exception, using its scene as the code and
            // keeping its cause.
            listener.onError(new AnimationRenderException(e.getScene(), e.getCause()));
        }

        @Override
        public void onRepeat() {
            if (listener == null) return;
            listener.onRepeat();
        }
    }

}
