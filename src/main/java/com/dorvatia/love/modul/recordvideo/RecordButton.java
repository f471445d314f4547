/*
 * Draws a round button and turns a press-and-hold into a timed take. ACTION_DOWN starts a take
 * when recording is allowed. A ticker posted on the view every 100 ms then updates the elapsed
 * time, reports progress and redraws. Release, cancel or reaching duration ends the take.
 * startRecording, endRecording, the ticker and onDraw share state, startTime and recorded; onDraw
 * paints a red inner disc and a progress arc while recording. When a listener is set, each take
 * ends in at most one call, onRecordShort or onRecordEnd, chosen by MIN_DURATION.
 */
package com.dorvatia.love.modul.recordvideo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorvatia.love.modul.recordvideo.listener.CaptureListener;

/**
 * The round record button: press and hold records, releasing ends the take. A take shorter
 * than MIN_DURATION is reported as short; at the maximum duration the take ends by itself.
 * Features: 0x101 photo only, 0x102 record only, 0x103 both.
 */
public class RecordButton extends View {

    /**
     * Only BUTTON_STATE_ONLY_CAPTURE changes behaviour here: it stops a press from starting a
     * take, while the other two values both allow recording.
     */
    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;
    public static final int BUTTON_STATE_ONLY_RECORDER = 0x102;
    public static final int BUTTON_STATE_BOTH = 0x103;
    /**
     * Takes under this many milliseconds go to onRecordShort, so a release at 1200 ms is short and
     * one at 1500 ms is a full take.
     */
    static final int MIN_DURATION = 1500;

    private static final int STATE_IDLE = 1;
    private static final int STATE_RECORDING = 2;

    /**
     * Diameter in pixels of the outer circle; the progress arc is drawn on that same circle.
     */
    private final int size;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private int state = STATE_IDLE;
    private int features = BUTTON_STATE_BOTH;
    /**
     * Maximum take length in milliseconds and the denominator of the arc; with zero or less the
     * arc is hidden and the first tick ends the take.
     */
    private int duration = 10 * 1000;
    /**
     * Elapsed milliseconds of the current take, read by onDraw to size the arc.
     */
    private long recorded;
    private long startTime;
    private CaptureListener captureListener;

    /** Counts the take every 100 ms and ends it at the maximum duration. */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // A tick left over after the take ended does nothing and does not repost itself.
            if (state != STATE_RECORDING) {
                return;
            }
            recorded = SystemClock.uptimeMillis() - startTime;
            if (captureListener != null) {
                captureListener.onRecordProgress(recorded);
            }
            // Ending here removes the callback and reports the take; otherwise the tick reposts
            // itself, so one tick at most is pending per take.
            if (recorded >= duration) {
                endRecording();
            } else {
                postDelayed(this, 100);
            }
            invalidate();
        }
    };

    public RecordButton(Context context, int size) {
        super(context);
        this.size = size;
    }

    public void setCaptureLisenter(CaptureListener listener) {
        this.captureListener = listener;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setButtonFeatures(int features) {
        this.features = features;
    }

    /**
     * Drops any pending tick and the elapsed time without telling the listener, unlike
     * endRecording.
     */
    public void resetState() {
        removeCallbacks(ticker);
        state = STATE_IDLE;
        recorded = 0;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every action, ACTION_DOWN included, keeps the gesture on this view,
        // so the later ACTION_UP or ACTION_CANCEL arrives even when no take was started.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (state == STATE_IDLE && features != BUTTON_STATE_ONLY_CAPTURE) {
                    startRecording();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The state check stops a second end when the ticker already ended the take at
                // duration before the finger was lifted.
                if (state == STATE_RECORDING) {
                    endRecording();
                }
                return true;
        }
        return true;
    }

    private void startRecording() {
        // State is set before onRecordStart, and the first tick follows 100 ms later.
        state = STATE_RECORDING;
        recorded = 0;
        startTime = SystemClock.uptimeMillis();
        if (captureListener != null) {
            captureListener.onRecordStart();
        }
        postDelayed(ticker, 100);
    }

    private void endRecording() {
        // State goes idle first, so a tick that still runs returns at once.
        state = STATE_IDLE;
        removeCallbacks(ticker);
        // Elapsed time is capped at duration: with duration 10000, an end reached at 10060 ms
        // reports 10000.
        recorded = Math.min(duration, SystemClock.uptimeMillis() - startTime);
        if (captureListener == null) {
            return;
        }
        if (recorded < MIN_DURATION) {
            captureListener.onRecordShort(recorded);
        } else {
            captureListener.onRecordEnd(recorded);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float outer = size / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xEECCCCCC);
        canvas.drawCircle(cx, cy, outer, paint);
        paint.setColor(state == STATE_RECORDING ? Color.RED : Color.WHITE);
        canvas.drawCircle(cx, cy, outer * 0.75f, paint);
        if (state == STATE_RECORDING && duration > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(size / 15f);
            paint.setColor(0xFF00BB88);
            arc.set(cx - outer, cy - outer, cx + outer, cy + outer);
            // The sweep starts at the top (-90 degrees) and grows clockwise with progress: 2500 of
            // 10000 ms gives 360 * 2500 / 10000 = 90 degrees.
            canvas.drawArc(arc, -90, 360f * recorded / duration, false, paint);
        }
    }
}
