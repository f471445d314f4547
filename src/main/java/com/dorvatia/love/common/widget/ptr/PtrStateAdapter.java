/*
 * Implements all five frame state callbacks as no-ops, so a subclass overrides only the events it
 * needs.
 */
package com.dorvatia.love.common.widget.ptr;

import com.dorvatia.love.common.widget.ptr.indicator.PtrIndicator;

public abstract class PtrStateAdapter implements PtrStateListener {
    @Override
    public void onUIReset(PtrFrameLayout frame) {

    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {

    }
}
