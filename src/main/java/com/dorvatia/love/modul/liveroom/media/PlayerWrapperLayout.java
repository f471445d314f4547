/*
 * Measures itself as a screen-width square and provides static geometry for the other player
 * layouts: the default video height, the leftover band for the owner view, and a rectangle for
 * each display mode. All values derive from the screen width alone.
 */
package com.dorvatia.love.modul.liveroom.media;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zaltatro.dorvatia.allinone.base.common.util.ScreenUtil;

/**
 * 播放器的容器，这个应该是可以扩展的
 * 包含计算播放器尺寸的功能
 * 包含播放区域的尺寸的功能
 */
public class PlayerWrapperLayout extends FrameLayout {
    private final int screenWidth;

    public PlayerWrapperLayout(@NonNull Context context) {
        this(context, null);
    }

    public PlayerWrapperLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerWrapperLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        screenWidth = ScreenUtil.getScreenWidth(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions become the screen width while the parent modes are kept, giving a square
        // container.
        super.onMeasure(MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.getMode(widthMeasureSpec)), MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.getMode(heightMeasureSpec)));
    }

    /**
     * 宽度的百分之40
     *
     * @param context
     * @return
     */
    public static int getRemainingHeight(Context context) {
        int screenWidth = ScreenUtil.getScreenWidth(context);
        int videoHeight = getVideoHeight(context);
        // This is the width divided by 90. With 318/540 of the width taken by video, it leaves 1 -
        // 0.589 - 0.011 = 0.4 of the width; at 1080 px that is 1080 - 636 - 12 = 432.
        float barHeight = screenWidth * 0.011111111F;
        int v = (int) (screenWidth - videoHeight - barHeight);
        // Clamped so callers never get a negative size.
        return v < 0 ? 0 : v;
    }

    /**
     * 宽*318/540，视频的默认高度
     *
     * @param context
     * @return
     */
    public static int getVideoHeight(Context context) {
        // Float division keeps the fraction until the cast truncates it, e.g. 1000 * 318 / 540 =
        // 588.9 gives 588.
        return (int) (ScreenUtil.getScreenWidth(context) * 318 / 540f);
    }

    public static Rect getFullRect(Context context) {
        int screenWidth = ScreenUtil.getScreenWidth(context);
        final Rect rect = new Rect(0, 0, screenWidth, screenWidth);
        return rect;
    }

    /**
     * 2：左下半区，3：右下半区，其他：顶部居中
     */
    public static Rect getRectForMode(Context context, int mode) {
        Rect rect;
        int screenWidth = ScreenUtil.getScreenWidth(context);
        // At 1080 px, mode 2 gives (0, 444, 540, 1080): the left half of the bottom 636 px.
        if (2 == mode) {
            int height = getVideoHeight(context);
            int right = screenWidth / 2;
            int left = 0;
            int top = screenWidth - height;
            int bottom = screenWidth;
            rect = new Rect(left, top, right, bottom);
        } else if (3 == mode) {
            int height = getVideoHeight(context);
            int right = screenWidth;
            int left = screenWidth / 2;
            int top = screenWidth - height;
            int bottom = screenWidth;
            rect = new Rect(left, top, right, bottom);
        } else {
            int height = getRemainingHeight(context);
            int left = (screenWidth - height) / 2;
            int right = left + height;
            rect = new Rect(left, 0, right, height);
        }
        return rect;
    }

}
