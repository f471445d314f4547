/*
 * Draws up to five rows of text centred on the selected row, the centre one larger and black, the
 * others grey. Touch moves accumulate in moveLen, and each full row height of drag shifts the
 * selected index by one. The leftover offset shifts the drawing. On lift the offset is dropped, so
 * the rows snap back and the listener gets the selected text.
 */
package com.dorvatia.love.modul.me.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list of strings with one selected in the middle: dragging moves the selection by
 * whole rows, and the listener hears the row that is selected when the finger lifts.
 */
public class PickerView extends View {

    public interface OnSelectListener {
        void onSelect(String text);
    }

    private static final int VISIBLE_ROWS = 5;

    private final List<String> data = new ArrayList<>();
    /**
     * Index into data; kept within 0..size-1 when data is not empty, and 0 when it is.
     */
    private int selected;
    private float lastDownY;
    /**
     * Drag distance not yet turned into whole rows; positive when the finger moved down.
     */
    private float moveLen;
    private OnSelectListener selectListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

    public void setData(List<String> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        // Keeps the old selection if it still fits, else clamps to the last row: selected 7 with 5
        // new rows becomes 4.
        selected = data.isEmpty() ? 0 : Math.min(selected, data.size() - 1);
        invalidate();
    }

    public void setSelected(int index) {
        if (index >= 0 && index < data.size()) {
            selected = index;
            invalidate();
        }
    }

    /** Selects the row with this text; unknown text leaves the selection. */
    public void setSelected(String text) {
        setSelected(data.indexOf(text));
    }

    public String getSelected() {
        return data.isEmpty() ? null : data.get(selected);
    }

    private float rowHeight() {
        // Before layout the height is 0, so a quarter of the screen height is used instead; a row
        // is a fifth of that.
        int h = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels / 4;
        return (float) h / VISIBLE_ROWS;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastDownY = event.getY();
                moveLen = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                moveLen += event.getY() - lastDownY;
                lastDownY = event.getY();
                // Truncates toward zero. With rows 40 high and moveLen 95 this is 2, so the
                // selection moves up by 2 (dragging down shows earlier rows) and moveLen keeps 15.
                // At either end the clamp stops the index, but the rows are still taken off
                // moveLen.
                int rows = (int) (moveLen / rowHeight());
                if (rows != 0 && !data.isEmpty()) {
                    selected = Math.max(0, Math.min(data.size() - 1, selected - rows));
                    moveLen -= rows * rowHeight();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveLen = 0;
                invalidate();
                if (selectListener != null && !data.isEmpty()) {
                    selectListener.onSelect(data.get(selected));
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) {
            return;
        }
        float row = rowHeight();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f + moveLen;
        for (int i = -VISIBLE_ROWS / 2; i <= VISIBLE_ROWS / 2; i++) {
            int index = selected + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            boolean center = i == 0;
            paint.setTextSize(row * (center ? 0.55f : 0.42f));
            paint.setColor(center ? Color.BLACK : Color.GRAY);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // ascent is negative and descent positive, so subtracting half their sum puts the
            // text's vertical middle on the row's centre line.
            float baseline = cy + i * row - (fm.ascent + fm.descent) / 2;
            canvas.drawText(data.get(index), cx, baseline, paint);
        }
    }
}
