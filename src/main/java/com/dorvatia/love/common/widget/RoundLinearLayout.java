/*
 * Linear layout that clips its drawing to a rounded rectangle, with 7 dp corners by default and a
 * radius that can change at runtime. onLayout refreshes the bounds, and draw uses them to paint a
 * white rounded mask, then composites the layout's own drawing over it with SRC_IN so pixels
 * outside the corners are dropped.
 */
package com.dorvatia.love.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.LinearLayout;

public class RoundLinearLayout extends LinearLayout {
    private final RectF bounds = new RectF();
    private final Paint xferPaint = new Paint();
    private final Paint roundPaint = new Paint();
    private int radius;

    public RoundLinearLayout(Context context) {
        super(context);
        init();
    }

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Yields 0 if display metrics are null. Otherwise, for example, 7 dp at density 3.0 is 21 px.
     */
    private float dpToPx(Context context, int size) {
        float px = 0;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        if (metrics != null) {
            px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics);
        }

        return px;
    }

    private void init() {
        // The radius is stored in whole pixels, so the float result is truncated.
        radius = (int) dpToPx(getContext(), 7);

        xferPaint.setAntiAlias(true);
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        roundPaint.setAntiAlias(true);
        roundPaint.setColor(0xFFFFFFFF);
    }

    /**
     * The argument is used as pixels with no dp conversion. invalidate makes draw run again with
     * the new radius.
     */
    public void setRoundCorner(int r) {
        radius = r;
        invalidate();
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int w = this.getWidth();
        int h = this.getHeight();
        bounds.set(0.0F, 0.0F, (float) w, (float) h);
    }

    public void draw(Canvas canvas) {
     try
     {   canvas.saveLayer(bounds, roundPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(bounds, radius, radius, roundPaint);
        canvas.saveLayer(bounds, xferPaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.restore();
     }catch(Exception ex)
     {
    	 ex.printStackTrace();
     }
    }

}
