package com.dorvatia.love.common.widget.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Positions in a linear RecyclerView.
 */
public final class RecyclerViewUtils {

    private RecyclerViewUtils() {
    }

    /** The first visible item's position, or -1 when the list shows none or is not linear. */
    public static int getFirstVisibleItemPosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager lm = recyclerView == null ? null : recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
        }
        return -1;
    }

    public static void scrollToLastItem(RecyclerView recyclerView, RecyclerView.Adapter<?> adapter) {
        if (recyclerView == null || adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }
}
