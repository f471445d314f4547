/*
 * Callbacks a render sends during playback: start, finishing, finish, repeat and errors.
 */
package com.zaltatro.dorvatia.allinone.base.animationrender.service.render;

public interface AnimationRenderListener {
    void onStart();

    void onFinishing();

    void onFinish();

    void onError(AnimationRenderException e);

    void onRepeat();
}
