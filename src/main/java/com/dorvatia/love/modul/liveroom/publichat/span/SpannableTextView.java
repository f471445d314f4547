/*
 * A TextView that sets the platform LinkMovementMethod in every constructor, so ClickableSpan
 * links in its text respond to taps.
 */
package com.dorvatia.love.modul.liveroom.publichat.span;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class SpannableTextView extends TextView {

    public SpannableTextView(Context context) {
        super(context);
        setupMovementMethod();
    }

    public SpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupMovementMethod();
    }

    public SpannableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupMovementMethod();
    }

    /**
     * Uses LinkMovementMethod.getInstance(), which dispatches ClickableSpan clicks;
     * ClickableImageSpan listeners are run by ClickableLinkMovementMethod.
     */
    private void setupMovementMethod() {
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
