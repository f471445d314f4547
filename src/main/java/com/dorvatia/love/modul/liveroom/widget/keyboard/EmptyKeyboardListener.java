/*
 * Does nothing for every keyboard callback, so it can be passed wherever a KeyboardListener is
 * required.
 */
package com.dorvatia.love.modul.liveroom.widget.keyboard;

public class EmptyKeyboardListener implements KeyboardListener {
    @Override
    public void onNavigationStateChanged(int state, int offset) {
    }

    @Override
    public void onKeyboardStateChanged(int state, int offset) {
    }

    @Override
    public void onInitialLayout() {
    }
}
