/*
 * Holds one double ratio, which is final and fixed at construction.
 */
package com.dorvatia.love.modul.liveroom.event;

public class RatioEvent {
    public final double ratio;

    public RatioEvent(double ratio) {
        this.ratio = ratio;
    }
}
