/*
 * Contract for a renderer that plays, updates and stops gift animations, registers players by
 * type, and reports the active item.
 */
package com.dorvatia.love.modul.liveroom.gift.core.b;

import com.dorvatia.love.modul.liveroom.gift.core.b.a.AnimationItem;

import java.util.List;

public interface RenderCore {

    void registerAnimation(AnimationPlayer animationPlayer, int animType);

    boolean isBusy();

    boolean isActive(AnimationItem animationItem);

    List<AnimationItem> getActiveNotices();

    boolean updateNotice(AnimationItem animationItem);

    void playNotice(AnimationItem animationItem);

    void stopNotice(AnimationItem animationItem);
}
