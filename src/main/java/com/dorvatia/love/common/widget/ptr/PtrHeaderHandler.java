/*
 * Adapts frame state callbacks to the FARedLoadingPrtUIHandlerProvider built in the constructor,
 * forwarding reset, prepare, begin and complete one to one and turning each position change into a
 * pull ratio.
 */
package com.dorvatia.love.common.widget.ptr;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.dorvatia.love.common.widget.ptr.indicator.PtrIndicator;

public class PtrHeaderHandler implements PtrStateListener {

    PtrUIHandler uiHandler;

    public PtrHeaderHandler(@NonNull Context context) {
        uiHandler = new FARedLoadingPrtUIHandlerProvider(context);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        uiHandler.resetUI();
    }

    public View getHeaderView() {
        return uiHandler.getView();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        uiHandler.prepareRefresh();
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        uiHandler.startLoading();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        uiHandler.stopLoading();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        int max = ptrIndicator.getRefreshOffset();
        int current = ptrIndicator.getCurrentOffset();
        if (isUnderTouch)
        {
            // Checked only while the user is touching: reached is true when the current offset
            // strictly exceeds the refresh offset.
            uiHandler.setReachedRefreshHeight(current > max);
        }
        // Float division never throws: a current offset of 50 against a refresh offset of 100
        // gives 0.5, while 150 gives 1.5, which the provider clamps to 1; a zero refresh offset
        // gives Infinity or NaN.
        float progress = (float) current / (float) max;
        uiHandler.setPullProgress(progress);
    }
}
