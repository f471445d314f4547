/*
 * Draws a square focus frame with a short tick at the middle of each side, sized to a third of the
 * screen width.
 */
package com.dorvatia.love.modul.recordvideo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dorvatia.love.modul.recordvideo.util.ScreenUtils;

public class FoucsView extends View
{
    private int size;
    private Paint paint;
    private int centerX;
    private int centerY;
    private int rectHalfSize;

    public FoucsView(Context context)
    {
        this(context, null);
    }

    public FoucsView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FoucsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        size = ScreenUtils.getScreenWidth(context) / 3;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(0xEE16AE16);
        paint.setStrokeWidth(4f);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        centerX = (int)(size / 2.0);
        centerY = (int)(size / 2.0);
        // The half-size is 2 px short of the center so that the 4 px stroke, centered on the edge,
        // fits inside the view. At a screen width of 1080, size is 360, the center is 180 and the
        // square runs from 2 to 358.
        rectHalfSize = (int)(size / 2.0) - 2;
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.drawRect(centerX - rectHalfSize, centerY - rectHalfSize, centerX + rectHalfSize, centerY + rectHalfSize, paint);
        // Each tick runs inward from 2 px off an edge to a tenth of size, so at size 360 it ends
        // 36 px from that edge. The ticks use the view's width and height, while the square uses
        // size.
        canvas.drawLine(2, getHeight() / 2, size / 10, getHeight() / 2, paint);
        canvas.drawLine(getWidth() - 2, getHeight() / 2, getWidth() - size / 10, getHeight() / 2, paint);
        canvas.drawLine(getWidth() / 2, 2, getWidth() / 2, size / 10, paint);
        canvas.drawLine(getWidth() / 2, getHeight() - 2, getWidth() / 2, getHeight() - size / 10, paint);
    }
}
