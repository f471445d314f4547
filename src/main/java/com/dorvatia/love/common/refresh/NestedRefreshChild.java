/*
 * A nested-scrolling child that reports whether it can scroll further up or down and accepts
 * RecyclerView scroll listeners.
 */
package com.dorvatia.love.common.refresh;

import android.support.v4.view.NestedScrollingChild2;
import android.support.v7.widget.RecyclerView;

public interface NestedRefreshChild extends NestedScrollingChild2 {

    boolean canChildScrollUp();

    boolean canChildScrollDown();

    void removeScrollListener(RecyclerView.OnScrollListener listener);

    void addScrollListener(RecyclerView.OnScrollListener listener);

}
