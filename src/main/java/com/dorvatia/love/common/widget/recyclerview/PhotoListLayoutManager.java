package com.dorvatia.love.common.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * The profile's row of photos: a horizontal list of square cells of the given size, that scrolls
 * only when the photos don't all fit.
 */
public class PhotoListLayoutManager extends FixLinearLayoutManager {

    private final RecyclerView.Adapter<?> adapter;
    private final int itemSize;

    public PhotoListLayoutManager(Context context, RecyclerView.Adapter<?> adapter, boolean reverseLayout, int itemSize) {
        super(context, HORIZONTAL, reverseLayout);
        this.adapter = adapter;
        this.itemSize = itemSize;
    }

    @Override
    public boolean canScrollHorizontally() {
        return adapter != null && adapter.getItemCount() * itemSize > getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(itemSize, itemSize);
    }
}
