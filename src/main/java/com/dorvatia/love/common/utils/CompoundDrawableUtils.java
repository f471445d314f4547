/*
 * Gives each non-null drawable bounds of its intrinsic width and height, then sets all four on the
 * view. Without bounds, setCompoundDrawables would draw the drawable at zero size.
 */
package com.dorvatia.love.common.utils;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Sets a text view's side images at their own sizes.
 */
public final class CompoundDrawableUtils {

    private CompoundDrawableUtils() {
    }

    public static void setCompoundDrawables(TextView view, Drawable left, Drawable top, Drawable right, Drawable bottom) {
        for (Drawable d : new Drawable[]{left, top, right, bottom}) {
            if (d != null) {
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            }
        }
        view.setCompoundDrawables(left, top, right, bottom);
    }
}
