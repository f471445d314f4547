/*
 * Adds a fixed gap before every item of a linear list except the first: on the left for a
 * horizontal list, and on top for any other orientation value.
 */
package com.dorvatia.love.common.widget.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space between the items of a linear list (none before the first).
 */
public class LinearSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int orientation;

    public LinearSpacingDecoration(int spacing, int orientation) {
        this.spacing = spacing;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0 and views with no adapter position (-1, such as items being removed) get no
        // gap.
        if (parent.getChildAdapterPosition(view) <= 0) {
            return;
        }
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.left = spacing;
        } else {
            outRect.top = spacing;
        }
    }
}
