/*
 * Plays one gift animation at a time and draws it on the canvas. play() checks the image, then
 * stores it with the start point, the targets and the start time, invalidates, and posts the end
 * runnable PLAY_MILLIS later. onDraw works out progress from the time since the start and asks for
 * another frame until progress reaches 1. The end runnable then clears the shared state and
 * reports onComplete. While a play is on, bitmap is non-null, and isPlaying and capture go by that
 * field.
 */
package com.zaltatro.dorvatia.allinone.base.animationrender.core.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.dorvatia.allinone.base.animationrender.core.opengl.filter.AnimationRenderFilter;
import com.zaltatro.dorvatia.allinone.base.animationrender.core.opengl.manager.GiftSetTypeManager;

/**
 * Draws a group gift: num copies of the gift's image flying from the start point to their places
 * (the positions given, x/y pairs in view pixels; without them, a ring), then fading out. The
 * formation tier comes from the GiftSetTypeManager. This build draws with the canvas instead of
 * OpenGL (its shaders are res/raw/fa_glgift_*); each play lasts PLAY_MILLIS.
 */
public class GLGiftView extends View {
    /**
     * Used both as the delay of the end runnable and as the divisor of the progress in onDraw, so
     * the timer fires at about the time progress reaches 1.
     */
    public static final long PLAY_MILLIS = 2500;

    /**
     * onLoadResFail and onLoadResSuccess are called from within play() on the caller's thread;
     * onComplete is called from the posted end runnable.
     */
    public interface OnPlayListener {
        void onLoadResSuccess();

        void onLoadResFail();

        void onComplete();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private GiftSetTypeManager typeManager;
    private Bitmap bitmap;
    private float[] targets;
    private float startX;
    private float startY;
    private long startedAt;
    private int setType;
    private OnPlayListener listener;
    private boolean drawNothing;

    /**
     * Keeps the listener in a local first because stopPlay nulls the field; onComplete then still
     * reaches the listener of the play that just ended.
     */
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            OnPlayListener l = listener;
            stopPlay();
            if (l != null) {
                l.onComplete();
            }
        }
    };

    public GLGiftView(Context context) {
        super(context);
    }

    public GLGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGiftSetTypeManager(GiftSetTypeManager manager) {
        typeManager = manager;
    }

    public void setIsDrawNothing(boolean drawNothing) {
        this.drawNothing = drawNothing;
        invalidate();
    }

    public int getSetType() {
        return setType;
    }

    public boolean isPlaying() {
        // Only play() sets bitmap to non-null, and stopPlay() clears it.
        return bitmap != null;
    }

    public void play(String giftKey, Bitmap image, int num, OnPlayListener listener, float[] positions, float startX, float startY) {
        // Rejects the call before any field changes, so a failed call leaves a running play
        // untouched.
        if (image == null || image.isRecycled() || num <= 0) {
            if (listener != null) {
                listener.onLoadResFail();
            }
            return;
        }
        // Drops the earlier play's pending end so it cannot cut this play short; the earlier
        // listener is replaced without getting onComplete.
        removeCallbacks(end);
        this.listener = listener;
        this.bitmap = image;
        this.startX = startX;
        this.startY = startY;
        // Without a manager the formation tier stays 0.
        this.setType = typeManager == null ? 0 : typeManager.calcType(num);
        // Needs at least one x/y pair; an odd trailing value is skipped by the loop in onDraw. The
        // ring is capped at 100 copies, so num 250 draws 100 images.
        this.targets = positions != null && positions.length >= 2 ? positions : ring(Math.min(num, 100));
        this.startedAt = SystemClock.uptimeMillis();
        if (listener != null) {
            listener.onLoadResSuccess();
        }
        invalidate();
        postDelayed(end, PLAY_MILLIS);
    }

    /**
     * Spreads count points evenly on a circle whose radius is 0.6 of the smaller half-side of the
     * current view size. For a 400x300 view, cx=200, cy=150 and r=90; with count 4 the points are
     * (290,150), (200,240), (110,150) and (200,60). Before layout, width and height are 0, so
     * every point is (0,0).
     */
    private float[] ring(int count) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy) * 0.6f;
        float[] p = new float[count * 2];
        for (int i = 0; i < count; i++) {
            double a = 2 * Math.PI * i / count;
            p[2 * i] = (float) (cx + r * Math.cos(a));
            p[2 * i + 1] = (float) (cy + r * Math.sin(a));
        }
        return p;
    }

    /** The frame as drawn now, to the filter (null when nothing is playing). */
    public void capture(AnimationRenderFilter filter) {
        if (filter == null) {
            return;
        }
        // The filter gets exactly one call either way, with null when no play is on or the view
        // has no size.
        if (bitmap == null || getWidth() <= 0 || getHeight() <= 0) {
            filter.onCapture(null);
            return;
        }
        Bitmap frame = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // draw() runs onDraw, so with drawNothing set the frame comes back without the gift
        // copies.
        draw(new Canvas(frame));
        filter.onCapture(frame);
    }

    public void release() {
        removeCallbacks(end);
        stopPlay();
        typeManager = null;
    }

    /**
     * Does not remove the posted end runnable; release() removes it first.
     */
    private void stopPlay() {
        listener = null;
        bitmap = null;
        targets = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawNothing || bitmap == null || targets == null) {
            return;
        }
        // Progress t runs from 0 to 1 over PLAY_MILLIS. For example, 1500 ms in gives t=0.6 and
        // 2250 ms in gives t=0.9.
        float t = Math.min(1f, (SystemClock.uptimeMillis() - startedAt) / (float) PLAY_MILLIS);
        // The flight takes the first 60% of the time: at t=0.3, fly=0.5; from t=0.6 on, the copies
        // sit at their targets.
        float fly = Math.min(1f, t / 0.6f);
        // Fades over the last 20%: at t=0.9, alpha is 255*(1-0.5), about 127, and at t=1 it is 0.
        paint.setAlpha(t < 0.8f ? 255 : (int) (255 * (1f - (t - 0.8f) / 0.2f)));
        float halfWidth = bitmap.getWidth() / 2f;
        float halfHeight = bitmap.getHeight() / 2f;
        for (int i = 0; i + 1 < targets.length; i += 2) {
            // Moves each copy in a straight line from the start point to its target, and centres
            // the image on that point.
            float x = startX + (targets[i] - startX) * fly;
            float y = startY + (targets[i + 1] - startY) * fly;
            canvas.drawBitmap(bitmap, x - halfWidth, y - halfHeight, paint);
        }
        // Stops asking for frames once t reaches 1. The last frame, drawn fully transparent, stays
        // until the end runnable clears the state.
        if (t < 1f) {
            postInvalidateOnAnimation();
        }
    }
}
