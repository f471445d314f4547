/*
 * Plain holder of a filter's strength, style code and model string, with no behavior of its own.
 */
package com.dorvatia.love.modul.liveroom.delegate.beauty;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class FilterItem implements Entity {
    public float filterStrength;
    public int filterStyle;
    public String model;
}
