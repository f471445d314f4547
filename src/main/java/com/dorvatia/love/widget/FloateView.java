package com.dorvatia.love.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The main frame's floating pendant (the invite guide): a tappable frame laid over the pages,
 * hidden until the server says it applies.
 */
public class FloateView extends FrameLayout {

    public FloateView(Context context) {
        super(context);
    }

    public FloateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
