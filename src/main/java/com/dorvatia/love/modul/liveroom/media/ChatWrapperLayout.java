/*
 * Sizes the chat container from screen metrics. Its measured height is forced to the screen height
 * minus the screen width, minus the keyboard offset when a watcher is set, minus 80dp, 52dp and
 * 20px. Width is measured normally.
 */
package com.dorvatia.love.modul.liveroom.media;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dorvatia.love.modul.liveroom.widget.keyboard.KeyboardWatcher;
import com.zaltatro.dorvatia.allinone.base.common.util.ScreenUtil;

/**
 * 聊天记录容器，可扩展
 */
public class ChatWrapperLayout extends FrameLayout {
    /**
     * Despite its name, this value is applied as the height in onMeasure.
     */
    private int contentWidth;
    private KeyboardWatcher systemViewStateManager;

    public ChatWrapperLayout(@NonNull Context context) {
        this(context, null);
    }

    public ChatWrapperLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatWrapperLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height spec is replaced, and its mode is kept, so the computed size acts as an
        // exact height or a cap depending on the parent.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.getMode(heightMeasureSpec)));
    }

    /**
     * 刷新布局
     */
    public void refresh() {
        updateWidth();
        requestLayout();
    }

    private void updateWidth() {
        if (systemViewStateManager == null) {
            // Example on a 1920x1080 px screen where 80dp is 240px and 52dp is 156px: 1920 - 1080
            // - 240 - 156 - 20 = 424 px.
            contentWidth = ScreenUtil.getScreenHeight(getContext()) - ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 80) - ScreenUtil.dip2px(getContext(),52) -20;
        } else {
            contentWidth = ScreenUtil.getScreenHeight(getContext()) - systemViewStateManager.getKeyboardOffset() - ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 80) - ScreenUtil.dip2px(getContext(),52)-20;
        }
    }

    /**
     * Does not recompute the size; call refresh afterwards so the keyboard offset is included.
     */
    public void setSystemViewStateManager(KeyboardWatcher systemViewStateManager) {
        this.systemViewStateManager = systemViewStateManager;
    }
}
