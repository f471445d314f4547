package com.dorvatia.love.common.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;

/**
 * Smooth scrolls that bring the target item to the start of the list.
 */
public class NoSnapSmoothScroller extends LinearSmoothScroller {

    public NoSnapSmoothScroller(Context context) {
        super(context);
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }

    @Override
    protected int getHorizontalSnapPreference() {
        return SNAP_TO_START;
    }
}
