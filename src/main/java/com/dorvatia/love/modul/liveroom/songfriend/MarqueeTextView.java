/*
 * Single-line TextView whose text scrolls as an endless marquee by claiming focus at all times, so
 * the scrolling never stops.
 */
package com.dorvatia.love.modul.liveroom.songfriend;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
    private boolean marqueeEnabled = true;

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMarquee();
    }

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initMarquee() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee indefinitely.
        setMarqueeRepeatLimit(-1);
    }

    /**
     * Focus losses, here and for the window, are not passed to TextView, so the marquee keeps
     * running when focus moves elsewhere.
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }

    /**
     * Turning it off removes ellipsizing, so long text is simply cut off at the edge.
     */
    public void setEnableMarquee(boolean enable) {
        marqueeEnabled = enable;
        if (enable) {
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
        } else {
            setEllipsize(null);
        }
    }

    /**
     * TextView runs a marquee only on a focused or selected view, so always reporting focus lets
     * several of these scroll at once.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
