package com.dorvatia.love.modul.me.widget.wheel;

import com.dorvatia.love.modul.me.widget.WheelView;

/**
 * The wheel started or finished scrolling.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
