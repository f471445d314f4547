/*
 * Declares a nested Listener with two no-argument callbacks, onDismissed and onAllowed.
 */
package com.dorvatia.love.modul.splash.ui;

public interface SplashCallbacks {
    interface Listener {
        void onDismissed();
        void onAllowed();

    }
}
