package com.dorvatia.love.common.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Dots that follow a ViewPager's pages.
 */
public class CirclePageIndicator extends CircleIndicator {

    private ViewPager viewPager;

    public CirclePageIndicator(Context context) {
        super(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageColor(int color) {
        setStrokeColor(color);
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refresh();
            }
        });
        refresh();
    }

    private void refresh() {
        PagerAdapter adapter = viewPager.getAdapter();
        update(adapter == null ? 0 : adapter.getCount(), viewPager.getCurrentItem());
    }
}
