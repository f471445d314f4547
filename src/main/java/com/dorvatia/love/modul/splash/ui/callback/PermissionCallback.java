package com.dorvatia.love.modul.splash.ui.callback;

import com.dorvatia.love.modul.splash.ui.SplashCallbacks;

/**
 * The outcome of a permission request (allowed or dismissed), as SplashCallbacks.Listener gives it.
 */
public interface PermissionCallback extends SplashCallbacks.Listener {
}
