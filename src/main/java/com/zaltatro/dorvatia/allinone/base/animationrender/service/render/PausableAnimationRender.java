/*
 * Extends the render contract with pause and resume, plus an Interceptor type answering a
 * yes-or-no intercept check.
 */
package com.zaltatro.dorvatia.allinone.base.animationrender.service.render;

public interface PausableAnimationRender extends AnimationRender {
    /**
     * 暂停当前render
     */
    void pause();

    /**
     * 继续当前render
     */
    void resume();


    /**
     * 某些场景下，可以设置拦截
     */
    interface Interceptor {
        boolean intercept();
    }
}
