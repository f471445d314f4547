/*
 * Callback that reports whether content is now visible to the user.
 */
package com.dorvatia.love.modul.mainframe.config;

public interface VisibilityListener {
    void  onVisibilityChanged(boolean isVisibleToUser);
}
