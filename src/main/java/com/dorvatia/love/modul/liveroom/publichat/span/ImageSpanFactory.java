/*
 * Wraps a drawable in a one-character SpannableString carrying a ClickableImageSpan, so an icon
 * can be placed inline in text. The drawable can come from a resource id, be scaled to the paint's
 * line spacing, or be used with its current bounds. Each step hands on to the next.
 */
package com.dorvatia.love.modul.liveroom.publichat.span;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;

/**
 * 图片span工厂类
 */
public class ImageSpanFactory {

    public static SpannableString fromResource(Context context, int drawableRes, TextPaint paint,
                                               ClickableImageSpan.OnSpanClickListener listener) {
        // An id of 0 or below gives a null drawable, so the result is a plain " " with no span.
        Drawable drawable = drawableRes > 0 ? context.getResources().getDrawable(drawableRes) : null;
        return fromScaledDrawable(drawable, paint, listener);
    }

    public static SpannableString fromScaledDrawable(Drawable drawable, TextPaint paint,
                                                     ClickableImageSpan.OnSpanClickListener listener) {
        if (drawable != null) {
            // Image height is 90% of the font line spacing, and width keeps the aspect ratio. For
            // example, spacing 40 gives imageHeight 36, and a 60x30 image then becomes 72x36. An intrinsic
            // height of 0 throws ArithmeticException.
            int imageHeight = (int) (paint.getFontMetricsInt(null) * 0.9f);
            drawable.setBounds(0, 0, imageHeight * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight(), imageHeight);
        }
        return fromDrawable(drawable, listener);
    }

    public static SpannableString fromDrawable(Drawable drawable, ClickableImageSpan.OnSpanClickListener listener) {
        // A single space is the placeholder that the image span replaces when drawn.
        SpannableString spannableString = new SpannableString(" ");
        if (drawable != null) {
            ClickableImageSpan imageSpan = new ClickableImageSpan(drawable);
            imageSpan.listener = listener;
            // The drawable keeps whatever bounds it already has; fromDrawable does not size it, so
            // callers that skip fromScaledDrawable must set the bounds themselves. With
            // INCLUSIVE_EXCLUSIVE, text inserted at the start joins the span.
            spannableString.setSpan(imageSpan, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}
