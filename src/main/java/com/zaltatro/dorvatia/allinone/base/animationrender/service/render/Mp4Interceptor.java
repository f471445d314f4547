/*
 * Answers the player's intercept check through the linked render's interceptor, and returns false
 * when it has none; animationRender must be set before the check runs.
 */
package com.zaltatro.dorvatia.allinone.base.animationrender.service.render;

import com.zaltatro.dorvatia.allinone.base.animationrender.core.mp4.Mp4Player;

// 将播放器的拦截判断转交给render的interceptor
class Mp4Interceptor implements Mp4Player.Interceptor {
    Mp4AnimationRender animationRender;

    @Override
    public boolean intercept() {
        if (animationRender.interceptor != null) {
            return animationRender.interceptor.intercept();
        }
        return false;
    }
}
