/*
 * No-op defaults, so subclasses override only the callbacks they need.
 */
package com.dorvatia.love.common.refresh;

public abstract class RefreshStateAdapter implements RefreshStateListener {
    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

}
