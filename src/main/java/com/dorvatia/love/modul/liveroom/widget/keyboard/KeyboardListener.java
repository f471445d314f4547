package com.dorvatia.love.modul.liveroom.widget.keyboard;

/**
 * Receives keyboard states 0/1 and navigation bar states 2/3 with offsets in pixels.
 */
public interface KeyboardListener {
    void onInitialLayout();

    void onKeyboardStateChanged(int i, int i2);

    void onNavigationStateChanged(int i, int i2);
}
