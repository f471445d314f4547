/*
 * Receives KeyboardWatcher's first-layout signal and each keyboard or navigation bar state change.
 */
package com.dorvatia.love.modul.liveroom.widget.keyboard;

public interface KeyboardListener {
    void onInitialLayout();

    void onKeyboardStateChanged(int state, int height);

    void onNavigationStateChanged(int state, int height);
}
