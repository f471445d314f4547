/*
 * Common contract for animation renders: play with a config, repeat count and listener, then
 * start, mute, stop, destroy or clear.
 */
package com.zaltatro.dorvatia.allinone.base.animationrender.service.render;

/**
 * 动画render类
 */
public interface AnimationRender {
    void play(AnimationRenderConfig config, int repeat, AnimationRenderListener listener);

    void start();

    void setRepeatCount(int count);

    void setListener(AnimationRenderListener listener);

    void setMute(boolean isMute);

    void stop();

    void destroy();

    void clear();
}
