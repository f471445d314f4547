package com.dorvatia.love.common.widget.ptr;

import android.view.View;

/**
 * Decides whether a pull may start a refresh, and performs it.
 */
public interface PtrHandler {

    void onReset();

    /**
     * If you are going to start a refresh exactly, you need return true.
     *
     * @param frame The PtrFrameLayout instance
     */
    boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);

    /**
     * When refresh begin
     */
    void onRefreshBegin(final PtrFrameLayout frame);

}
