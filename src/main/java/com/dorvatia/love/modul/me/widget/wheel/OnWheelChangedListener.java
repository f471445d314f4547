package com.dorvatia.love.modul.me.widget.wheel;

import com.dorvatia.love.modul.me.widget.WheelView;

/**
 * The wheel's current item changed.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
