/*
 * Frame layout whose drawing, children included, is clipped to a rounded rectangle with 17 dp
 * corners. onLayout keeps the view-local bounds current, and draw uses them to paint a white
 * rounded mask and then composite the normal content onto it with SRC_IN.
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
import android.widget.FrameLayout;

public class RoundFrameLayout extends FrameLayout {
    private final RectF bounds = new RectF();
    private final Paint xferPaint = new Paint();
    private final Paint roundPaint = new Paint();
    private int radius;

    public RoundFrameLayout(Context context) {
        super(context);
        init();
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Returns 0 when display metrics are unavailable. Otherwise, at density 2.0, 17 dp gives 34
     * px.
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
        // The cast truncates: for example, 17 dp at density 1.5 is 25.5 px, stored as 25.
        radius = (int) dpToPx(getContext(), 17);

        xferPaint.setAntiAlias(true);
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        roundPaint.setAntiAlias(true);
        roundPaint.setColor(0xFFFFFFFF);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int w = this.getWidth();
        int h = this.getHeight();
        // Bounds start at 0,0 because the canvas in draw uses this view's own coordinates.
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
