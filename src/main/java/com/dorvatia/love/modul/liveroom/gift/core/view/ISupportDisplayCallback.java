package com.dorvatia.love.modul.liveroom.gift.core.view;

/**
 * 有提供外部接口的动画view
 *
 */

public interface ISupportDisplayCallback {

    /**
     * 设置显示状态回调
     *
     * @param displayCallback
     */
    void setDisplayCallback(IDisplayCallback displayCallback);
}
