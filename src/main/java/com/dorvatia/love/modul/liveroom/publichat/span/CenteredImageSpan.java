/*
 * Draws an ImageSpan's drawable centred vertically on the font's top-to-bottom box instead of
 * sitting on the baseline. The drawable is cached through a weak reference and fetched again once
 * it has been collected.
 */
package com.dorvatia.love.modul.liveroom.publichat.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class CenteredImageSpan extends ImageSpan {

    /**
     * Weak, so the cached drawable does not stay alive after the span no longer needs it.
     */
    private WeakReference<Drawable> drawableRef;

    public CenteredImageSpan(Drawable b) {
        super(b);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getCachedDrawable();
        canvas.save();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        float fontHeight = fm.bottom - fm.top;
        float drawableHeight = b.getBounds().bottom - b.getBounds().top;
        // The centre of the font box is y + (fm.top + fm.bottom)/2, and the image's top sits half
        // its height above that. For example, baseline 100, top -40, bottom 10 and image height 36
        // give 10 + 100 - 25 - 18 = 67.
        float realY = (float) fm.bottom + y - fontHeight / 2.0F - drawableHeight / 2.0F;
        // A negative result is clamped to 0, so the image is never drawn above the canvas origin.
        if (realY < 0) {
            realY = 0;
        }
        canvas.translate(x, realY);
        b.draw(canvas);
        canvas.restore();
    }

    /**
     * Calls getDrawable() only when there is no cached reference or it has been cleared, then
     * caches the result again.
     */
    private Drawable getCachedDrawable() {
        Drawable d = drawableRef != null ? drawableRef.get() : null;
        if (d == null) {
            d = getDrawable();
            drawableRef = new WeakReference<>(d);
        }
        return d;
    }

}
