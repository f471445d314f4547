package com.dorvatia.love.common.refresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The chat's pull-down for older messages: a {@link CommonSwipeRefreshLayout} with the circular
 * indicator.
 */
public class MaterialRefreshLayout extends CommonSwipeRefreshLayout {

    public MaterialRefreshLayout(Context context) {
        super(context);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
