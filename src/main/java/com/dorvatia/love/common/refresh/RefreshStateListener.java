/*
 * Callbacks for showing and hiding refresh state.
 */
package com.dorvatia.love.common.refresh;

public interface RefreshStateListener {

    void onShow();

    void onHide();

}
