/*
 * Carries smart-buffer settings as one Entity: minimum and normal cache times, minimum and normal
 * speeds, and a speed-up switch. Every field is fixed at construction except normalCacheTime,
 * which setNormalCacheTime can change later. Nothing is validated, so keeping minimum values below
 * normal ones is left to callers.
 */
package com.zaltatro.common.PlayerAdapter;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class SmartBufferParam implements Entity {
    private final double minCacheTime;
    private double normalCacheTime;
    private final int minSpeed;
    private final int normalSpeed;
    private final boolean useSpeedUp;

    public SmartBufferParam(double minCacheTime, double normalCacheTime, int minSpeed, int normalSpeed, boolean useSpeedUp) {
        this.minCacheTime = minCacheTime;
        this.normalCacheTime = normalCacheTime;
        this.minSpeed = minSpeed;
        this.normalSpeed = normalSpeed;
        this.useSpeedUp = useSpeedUp;
    }

    public double getMinCacheTime() {
        return minCacheTime;
    }

    public double getNormalCacheTime() {
        return normalCacheTime;
    }

    public void setNormalCacheTime(double normalCacheTime) {
        this.normalCacheTime = normalCacheTime;
    }

    public int getMinSpeed() {
        return minSpeed;
    }

    public int getNormalSpeed() {
        return normalSpeed;
    }

    public boolean isUseSpeedUp() {
        return useSpeedUp;
    }
}
