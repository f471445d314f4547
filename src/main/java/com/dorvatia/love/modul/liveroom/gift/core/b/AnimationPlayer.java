/*
 * Plays an item reporting to a RenderCallback, stops it, or refreshes it after a merge.
 */
package com.dorvatia.love.modul.liveroom.gift.core.b;

import com.dorvatia.love.modul.liveroom.gift.core.b.a.AnimationItem;

public interface AnimationPlayer {

    void playAnimation(AnimationItem animationItem, RenderCallback callback);

    void stopAnimation(AnimationItem animationItem);

    void updateAnimation(AnimationItem animationItem);
}
