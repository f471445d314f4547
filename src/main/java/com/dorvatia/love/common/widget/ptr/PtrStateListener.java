package com.dorvatia.love.common.widget.ptr;

import com.dorvatia.love.common.widget.ptr.indicator.PtrIndicator;

/**
 * 内部状态监听器
 */
public interface PtrStateListener {

    /**
     * When the content view has reached top and refresh has been completed, view will be reset.
     */
    public abstract void onUIReset(PtrFrameLayout frame);

    /**
     * 当移动位置变化时
     */
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);

    /**
     * prepare for refreshing
     */
    public abstract void onUIRefreshPrepare(PtrFrameLayout frame);

    /**
     * perform refreshing UI
     */
    public abstract void onUIRefreshBegin(PtrFrameLayout frame);

    /**
     * perform UI after refresh
     */
    public abstract void onUIRefreshComplete(PtrFrameLayout frame);

}
