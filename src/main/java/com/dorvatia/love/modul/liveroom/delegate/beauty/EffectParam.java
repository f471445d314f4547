/*
 * Pairs an effect type code with a float strength; the beauty seek-bar adapter builds one for each
 * user drag, scaling progress by 0.01.
 */
package com.dorvatia.love.modul.liveroom.delegate.beauty;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class EffectParam implements Entity {
    public int mEffectType;
    /**
     * 强度
     */
    public float value;

    public EffectParam(int mEffectType, float value) {
        this.mEffectType = mEffectType;
        this.value = value;
    }
}
