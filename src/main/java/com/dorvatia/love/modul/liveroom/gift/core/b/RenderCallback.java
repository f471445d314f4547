/*
 * Events a player reports for an item: resource load failed or succeeded, render error, render
 * about to finish, render finished.
 */
package com.dorvatia.love.modul.liveroom.gift.core.b;

import com.dorvatia.love.modul.liveroom.gift.core.b.a.AnimationItem;

public interface RenderCallback {

    void onLoadResFail(AnimationItem animationItem);

    void onLoadResSuccess(AnimationItem animationItem);

    void onErrorRender(AnimationItem animationItem);

    void onFinishingRender(AnimationItem animationItem);

    void onFinishRender(AnimationItem animationItem);
}
