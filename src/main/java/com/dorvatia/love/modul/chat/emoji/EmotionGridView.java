/*
 * A grid whose vertical spacing is recomputed whenever its height changes, so that four rows of
 * 25dp fill the view.
 */
package com.dorvatia.love.modul.chat.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.GridView;

public class EmotionGridView extends GridView {

    private int lastHeight;
    
    public EmotionGridView(Context context) {
        super(context);
    }

    public EmotionGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: h = 400px at density 2 gives 25dp = 50px, so (400 - 4*50) / 4 = 50px of
        // spacing; heights under 100dp give negative spacing.
        if (h > 0 && h != lastHeight) {
            lastHeight = h;
            //每行高度为25dp
            setVerticalSpacing((h - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()) * 4) / 4);
        }
    }
    
}
