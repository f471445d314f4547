/*
 * Declares the two callbacks fired when a display is shown and hidden.
 */
package com.dorvatia.love.modul.liveroom.gift.core.view;

/**
 * 显示状态回调
 *
 */

public interface IDisplayCallback {

    void onShow();


    void onHide();

}
