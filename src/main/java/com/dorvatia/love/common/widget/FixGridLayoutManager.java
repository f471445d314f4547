package com.dorvatia.love.common.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.dorvatia.core.common.logger.FxLogger;

/**
 * A GridLayoutManager that survives RecyclerView's "inconsistency detected"
 * IndexOutOfBoundsException (see FixLinearLayoutManager); the page name or tag tells in the log
 * which list it came from.
 */
public class FixGridLayoutManager extends GridLayoutManager {

    private String tag = "FixGridLayoutManager";

    public FixGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public FixGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setPageName(String pageName) {
        this.tag = pageName;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            FxLogger.error(tag, "layout skipped: " + e.getMessage());
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
