package com.dorvatia.love.modul.liveroom.songfriend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zaltatro.framework.lyric.LyricData;

/**
 * Base of the lyric views: holds the lyric and the paint, and draws the lyric, or a hint while
 * there is none. LyricController syncs the lyric to the playing position and calls updateDisplay.
 */
public abstract class LyricViews extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected LyricData lyricData;
    protected int textColor = Color.WHITE;
    protected int highlightColor = Color.YELLOW;
    protected int rowSpacing;
    protected int topSpace;
    protected int bottomSpace;
    protected float textHeight;
    protected float hintTextHeight;
    /** Set when the whole view must be drawn again on the next update. */
    protected boolean forceFullRefresh;

    public LyricViews(Context context) {
        this(context, null);
    }

    public LyricViews(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyricViews(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        rowSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void setTextSize(float textSize) {
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        textHeight = fm.descent - fm.ascent;
        hintTextHeight = textHeight;
        forceFullRefresh = true;
    }

    /** The colour of the part already sung. */
    public void setFrontColor(int color) {
        highlightColor = color;
        forceFullRefresh = true;
    }

    public Paint getPaint() {
        return paint;
    }

    public synchronized void setLyricData(LyricData lyricData) {
        this.lyricData = lyricData;
        forceFullRefresh = true;
        invalidate();
    }

    /** Starts the lyric from its first row again. */
    public synchronized void reset() {
        if (lyricData != null) {
            lyricData.reset();
        }
        forceFullRefresh = true;
        invalidate();
    }

    /** Draws the lyric at its current position. */
    public synchronized void updateDisplay() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LyricData data = lyricData;
        if (data == null || data.getWords() == null || data.getWords().length == 0) {
            drawEmptyHint(canvas);
            return;
        }
        drawLyric(canvas);
        data.markRowDrawn();
    }

    protected abstract void drawEmptyHint(Canvas canvas);

    protected abstract void drawLyric(Canvas canvas);
}
