/*
 * A ScrollView whose height can be capped by a layout dimension read from its XML attributes. Only
 * the constructors that take an AttributeSet read that value, once. onMeasure then swaps in an
 * AT_MOST spec of that size whenever the value is positive, so short content wraps and taller
 * content scrolls inside the cap.
 */
package com.dorvatia.love.modul.user.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.dorvatia.love.AppResources;

public class CpScrollView extends ScrollView {

    private int layoutHeight;

    public CpScrollView(Context context) {
        super(context);
    }

    public CpScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public CpScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.EmotionPanelStyleable.CpScrollView);

        try {
            // Index 0 of the styleable array. The values match_parent and wrap_content come back
            // negative. A missing attribute, or an exception while reading, leaves the value at 0.
            // None of these three cases caps anything.
            layoutHeight = typedArray.getLayoutDimension(0, layoutHeight);
        } catch (Exception e) {

        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int actuaHeightMeasureSpec = heightMeasureSpec;
        // The parent's own spec is dropped here. With a cap of 400px, an EXACTLY 900 spec becomes
        // AT_MOST 400.
        if(layoutHeight > 0) {
            actuaHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(layoutHeight, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, actuaHeightMeasureSpec);
    }

}
