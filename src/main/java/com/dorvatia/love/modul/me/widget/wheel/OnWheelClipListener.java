package com.dorvatia.love.modul.me.widget.wheel;

import com.dorvatia.love.modul.me.widget.WheelView;

/**
 * An item away from the centre was tapped.
 */
public interface OnWheelClipListener {
    void onClipped(WheelView wheel, int itemIndex);
}
