/*
 * Forces a square whose side is PlayerWrapperLayout.getRemainingHeight, computed once in the
 * constructor.
 */
package com.dorvatia.love.modul.liveroom.media;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 主播的容器layout
 */
public class PlayerOwnerWrapperLayout extends LinearLayout {
    private int size;

    public PlayerOwnerWrapperLayout(@NonNull Context context) {
        this(context, null);
    }

    public PlayerOwnerWrapperLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerOwnerWrapperLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        size = PlayerWrapperLayout.getRemainingHeight(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the same size for both dimensions and keeps the parent modes. On a 1080 px wide
        // screen the side is about 432 px, 40% of the width, and it is 0 when the leftover space
        // would be negative.
        super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.getMode(widthMeasureSpec)), MeasureSpec.makeMeasureSpec(size, MeasureSpec.getMode(heightMeasureSpec)));
    }
}
