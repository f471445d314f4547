package com.dorvatia.love.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift panel's row of amounts ("1", "10", ..., "All in"): tapping one reports its index and
 * text; the current one is highlighted.
 */
public class GiftNumTabbar extends LinearLayout {

    public interface NumTabListener {
        void onTabSelected(int index, String num);
    }

    public static class NumTabItem {
        public final String num;

        public NumTabItem(String num) {
            this.num = num;
        }
    }

    private final List<TextView> tabs = new ArrayList<>();
    private NumTabListener listener;
    private int currentItem = -1;

    public GiftNumTabbar(Context context) {
        this(context, null);
    }

    public GiftNumTabbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabBarItemClickListener(NumTabListener listener) {
        this.listener = listener;
    }

    public void setItems(List<NumTabItem> items) {
        removeAllViews();
        tabs.clear();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            final String num = items.get(i).num;
            TextView tab = new TextView(getContext());
            tab.setText(num);
            tab.setGravity(Gravity.CENTER);
            int pad = (int) (5 * getResources().getDisplayMetrics().density);
            tab.setPadding(pad, 0, pad, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                    if (listener != null) {
                        listener.onTabSelected(index, num);
                    }
                }
            });
            tabs.add(tab);
            addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        setCurrentItem(Math.min(Math.max(currentItem, 0), tabs.size() - 1));
    }

    public void setCurrentItem(int index) {
        currentItem = index;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(i == index ? Color.parseColor("#FF4081") : Color.LTGRAY);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }
}
