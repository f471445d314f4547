package com.dorvatia.love.common.widget.ptr;

import android.view.View;

/**
 * UI handler of the ptr header view, it deals with the ui state changing.
 */
public interface PtrUIHandler {

    /**
     * When the content view has reached top and refresh has been completed, view will be reset.
     *
     */
    void resetUI();

    /**
     * perform refreshing UI
     */
    void startLoading();

    /**
     * perform UI after refresh
     */
    void stopLoading();

    /**
     * 下拉时进度变化
     * @param progress
     */
    void setPullProgress(float progress);

    /**
     * 设置是否是否达到刷新高度
     */
    void setReachedRefreshHeight(boolean reached);

    /**
     * Called through onUIRefreshPrepare, before startLoading, so the header can return to its
     * starting look.
     */
    void prepareRefresh();

    /**
     * The frame uses this view as its header.
     */
    View getView();
}
