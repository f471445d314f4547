/*
 * Fixes its size to the full screen width by the default video height from PlayerWrapperLayout,
 * both read once at construction.
 */
package com.dorvatia.love.modul.liveroom.media;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.dorvatia.allinone.base.common.util.ScreenUtil;

/**
 * 用户加入信息容器，可扩展
 */
public class PlayerJoinWrapperLayout extends LinearLayout {
    private final int height;
    private final int width;

    public PlayerJoinWrapperLayout(@NonNull Context context) {
        this(context, null);
    }

    public PlayerJoinWrapperLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerJoinWrapperLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        width = ScreenUtil.getScreenWidth(context);
        height = PlayerWrapperLayout.getVideoHeight(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs keep the parent's modes but take these sizes; on a 1080 px wide screen this
        // is 1080 by 636 (1080 * 318 / 540). The fields are final, so a width change needs a new
        // instance.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec)), MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec)));
    }
}
