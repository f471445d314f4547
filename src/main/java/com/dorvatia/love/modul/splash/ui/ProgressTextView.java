/*
 * TextView that draws a white countdown ring behind its text, shrinking clockwise from the top
 * over three seconds. startProgress records the start time and begins a main-thread message loop
 * that recomputes the arc every 10 ms and invalidates the view. onDraw strokes the arc before the
 * normal text drawing. The loop keeps running, even after the ring is empty, until stopProgress
 * removes its messages.
 */
package com.dorvatia.love.modul.splash.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorvatia.love.common.utils.SystemUtils;

@SuppressLint("AppCompatCustomView")
public class ProgressTextView extends TextView {

    private RectF arcBounds;
    private TextPaint paint;
    private float radius;
    private int viewWidth;
    private int viewHeight;
    /**
     * Canvas angles start at 3 o'clock and run clockwise, so -90 puts the start of the arc at 12
     * o'clock.
     */
    private float startAngle = -90;
    private float sweepAngle;

    private long startTime;
    private float progress;

    private int strokeWidth = 4;
    private int strokeColor = 0xffffffff;

    private boolean ready;
    private boolean drawing;


    public ProgressTextView(Context context) {
        this(context, null);
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        // The paint already took the stroke width of 4 px above; this 3 dp value is stored in the
        // field and not applied to the paint afterwards.
        strokeWidth = SystemUtils.dpToPx(context, 3f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight();
        radius = viewWidth / 2;
        if (viewWidth > 0 && viewHeight > 0) {
            // The arc is inset 6 px on every side so the stroke, centred on these bounds, stays
            // inside the view. A 60x60 view gives bounds from 6 to 54; a non-square view gives an
            // elliptical ring.
            arcBounds = new RectF(6, 6,
                    viewWidth - 6, viewHeight - 6);
            ready = true;
        } else {
            ready = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn for the arc until the view has a positive size; the drawing flag skips
        // a nested onDraw call made while an arc is being drawn.
        if (ready) {
            if (drawing) {
                return;
            }
            drawing = true;
            drawArc(canvas);
            drawing = false;
        }
        // Called after the arc so the text is painted over the ring.
        super.onDraw(canvas);
    }

    private void drawArc(Canvas canvas) {
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
    }

    private void updateProgress() {
        // Elapsed time as a fraction of 3000 ms. At 750 ms progress is 0.25, giving a start angle
        // of 0 and a sweep of 270 degrees; from 3000 ms on, the sweep is 0 and no ring shows.
        progress = (System.currentTimeMillis() - startTime) / 3000f;
        if (progress >= 1f) {
            startAngle = 270;
            sweepAngle = 0;
        } else {
            startAngle = -90 + 360 * progress;
            sweepAngle = 360 * (1 - progress);
        }
        invalidate();
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 8001) {
                updateProgress();
                // Each tick schedules the next, so the loop continues until stopProgress; it is
                // not stopped when the view is detached.
                sendEmptyMessageDelayed(8001, 10);
            }
        }
    };

    /**
     * Calling this again without stopProgress resets the clock but queues a second
     * self-rescheduling message chain; removeMessages in stopProgress clears both.
     */
    public void startProgress() {
        startTime = System.currentTimeMillis();
        progress = 0;
        handler.sendEmptyMessage(8001);
    }

    /**
     * Angles are not reset and the view is not invalidated, so the ring stays as drawn on the last
     * tick.
     */
    public void stopProgress() {
        progress = 0;
        handler.removeMessages(8001);
    }

}
