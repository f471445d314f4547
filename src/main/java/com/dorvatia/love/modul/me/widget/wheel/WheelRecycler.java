/*
 * Holds two caches for a WheelView: rows for real items, and the empty rows shown past the ends of
 * a non-cyclic wheel. recycleItems strips the layout's rows outside the visible range into these
 * caches. getRecycledItem and getEmptyItem hand them back oldest first, or return null when a
 * cache is empty.
 */
package com.dorvatia.love.modul.me.widget.wheel;

import android.view.View;
import android.widget.LinearLayout;

import com.dorvatia.love.modul.me.widget.WheelView;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the row views that scrolled out of a wheel, so new rows reuse them.
 */
public class WheelRecycler {
    private List<View> items;
    private List<View> emptyItems;
    private final WheelView wheel;

    public WheelRecycler(WheelView wheel) {
        this.wheel = wheel;
    }

    /**
     * Removes from the layout the rows outside the range and keeps them.
     *
     * @return the index of the layout's first row after the removal
     */
    public int recycleItems(LinearLayout layout, int firstItem, ItemsRange range) {
        int index = firstItem;
        // index is the adapter index of child i; i only advances when a child stays, since
        // removeViewAt shifts the later children down.
        for (int i = 0; i < layout.getChildCount(); ) {
            if (!range.contains(index)) {
                recycleView(layout.getChildAt(i), index);
                layout.removeViewAt(i);
                // Only removals at the front move the first index: firstItem 3 with range 5..9
                // drops rows 3 and 4 and returns 5.
                if (i == 0) {
                    firstItem++;
                }
            } else {
                i++;
            }
            index++;
        }
        return firstItem;
    }

    public View getRecycledItem() {
        return getCachedView(items);
    }

    public View getEmptyItem() {
        return getCachedView(emptyItems);
    }

    public void clearAll() {
        if (items != null) {
            items.clear();
        }
        if (emptyItems != null) {
            emptyItems.clear();
        }
    }

    private List<View> addView(View view, List<View> cache) {
        if (cache == null) {
            cache = new LinkedList<>();
        }
        cache.add(view);
        return cache;
    }

    private void recycleView(View view, int index) {
        int count = wheel.getViewAdapter().getItemsCount();
        // An index outside 0..count-1 on a non-cyclic wheel was an empty row.
        if ((index < 0 || index >= count) && !wheel.isCyclic()) {
            emptyItems = addView(view, emptyItems);
        } else {
            while (index < 0) {
                index = count + index;
            }
            items = addView(view, items);
        }
    }

    private View getCachedView(List<View> cache) {
        if (cache != null && cache.size() > 0) {
            return cache.remove(0);
        }
        return null;
    }
}
