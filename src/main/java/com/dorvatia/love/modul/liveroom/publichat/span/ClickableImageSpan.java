/*
 * Extends CenteredImageSpan with a public click listener; ClickableLinkMovementMethod calls it on
 * touch-up.
 */
package com.dorvatia.love.modul.liveroom.publichat.span;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ClickableImageSpan extends CenteredImageSpan {

    public ClickableImageSpan(Drawable drawable) {
        super(drawable);
    }

    /**
     * Can be null, in which case a tap on the span does nothing.
     */
    public OnSpanClickListener listener;

    public interface OnSpanClickListener {
        void onSpanClick(View widget);
    }
}
