/*
 * Builds a strip of text tabs, one per page of a ViewPager, and draws an indicator line under the
 * selected tab. A page change listener keeps selectedPosition and selectionOffset current. onDraw
 * slides the indicator toward the next tab by the scroll fraction, and updateTabs restyles the
 * tabs. setViewPager must be called before any tabs exist.
 */
package com.dorvatia.love.common.widget.smarttablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs for a ViewPager: one text tab per page (the adapter's page titles), an indicator line
 * under the selected tab that slides along as the pages scroll (eased), and a tap on a tab turns
 * to its page. The selected tab's text can be made bold.
 */
public class SmartTabLayout extends HorizontalScrollView {

    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final Easing easing = Easing.ACCELERATE_DECELERATE;
    private ViewPager viewPager;
    private boolean selectTextBold;
    private int selectedPosition;
    /**
     * Written by the page listener and read by onDraw: the fraction, from 0 to 1, of the way from
     * the selected page to the next.
     */
    private float selectionOffset;

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport lets the strip span the whole width when the tabs fit.
        // setWillNotDraw(false) is needed for onDraw to run.
        setFillViewport(true);
        setWillNotDraw(false);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(Color.parseColor("#FF4081"));
    }

    public void setTabViewSelectTextBold(boolean bold) {
        this.selectTextBold = bold;
        updateTabs();
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        tabStrip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // Without an adapter no tabs are made.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(pad, 0, pad, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the strip.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        selectedPosition = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the left page of the pair on screen, so the indicator is drawn
                // between it and the next one.
                selectedPosition = position;
                selectionOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                selectionOffset = 0;
                updateTabs();
                View tab = tabStrip.getChildAt(position);
                if (tab != null) {
                    // Centres the tab: with a 400 px view and a tab at 600 px that is 100 px wide,
                    // the scroll is 600 - 150 = 450, which places the tab from 150 to 250 on
                    // screen.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            boolean selected = i == selectedPosition;
            tab.setSelected(selected);
            tab.setTextColor(selected ? Color.BLACK : Color.GRAY);
            tab.setTypeface(null, selected && selectTextBold ? Typeface.BOLD : Typeface.NORMAL);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabStrip.getChildAt(selectedPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabStrip.getChildAt(selectedPosition + 1);
        // The left edge moves along the accelerate curve and the right edge along the decelerate
        // curve, each a fraction of the way to the next tab's edge. With no offset, or on the last
        // tab, the line matches the selected tab.
        if (selectionOffset > 0 && next != null) {
            left += (next.getLeft() - left) * easing.accelerate(selectionOffset);
            right += (next.getRight() - right) * easing.decelerate(selectionOffset);
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
