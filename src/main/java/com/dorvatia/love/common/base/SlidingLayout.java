/*
 * Lets the user drag the content view to the right with a ViewDragHelper, then settles it either
 * fully off-screen or back at 0. Touch handling refuses events when sliding is disabled, no
 * content is set or the mode is not 0. At ACTION_DOWN it also refuses a touch beyond the edge in
 * margin mode or over an ignored view. The helper callback clamps the drag, reports progress and,
 * once the view comes to rest, fires opened or closed; computeScroll drives the settle animation.
 */
package com.dorvatia.love.common.base;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe back: the page's content can be dragged to the right (mode 0); let go past a third of the
 * width, it slides out and the listener hears that it opened (the page then closes), else it
 * slides back and the listener hears that it closed. Touch mode 1 takes drags that start at the
 * left edge only, touch mode 0 drags from anywhere. Ignored views (e.g. pagers) keep their own
 * drags.
 */
public class SlidingLayout extends FrameLayout {

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);
    }

    public static final int TOUCH_MODE_FULLSCREEN = 0;
    public static final int TOUCH_MODE_MARGIN = 1;

    private final ViewDragHelper dragHelper;
    private final List<View> ignoredViews = new ArrayList<>();
    /**
     * 20dp in pixels. In margin mode a drag must start within this distance of the left edge.
     */
    private final int edgeSize;
    private View content;
    private int mode;
    private int touchMode = TOUCH_MODE_MARGIN;
    private boolean slidingEnabled = true;
    private OnOpenedListener openedListener;
    private OnClosedListener closedListener;
    private OnPageChangeListener pageChangeListener;

    public SlidingLayout(Context context) {
        super(context);
        edgeSize = (int) (20 * getResources().getDisplayMetrics().density);
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the current content view can be captured, never other children.
                return child == content;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the left edge between 0 and the layout width, so the content never moves
                // left of its resting place. E.g. with width 1080, left 1200 becomes 1080 and left
                // -30 becomes 0.
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getWidth();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                if (pageChangeListener != null && getWidth() > 0) {
                    // Position is 0 while the content is shifted right and -1 when it sits at 0.
                    // The offset is left divided by width, e.g. left 540 of 1080 gives 0.5.
                    pageChangeListener.onPageScrolled(left > 0 ? 0 : -1, left / (float) getWidth(), left);
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // Opens when released past a third of the width or flung right faster than 1000
                // px/s. E.g. with width 1080, left must be above 360.
                boolean open = releasedChild.getLeft() > getWidth() / 3 || xvel > 1000;
                dragHelper.settleCapturedViewAt(open ? getWidth() : 0, 0);
                invalidate();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                // Acts only once the view has fully stopped. At the right edge it counts as
                // opened, with page 1 selected; at 0 it counts as closed; any other resting
                // position fires nothing.
                if (state != ViewDragHelper.STATE_IDLE || content == null) {
                    return;
                }
                if (content.getLeft() >= getWidth() && getWidth() > 0) {
                    if (pageChangeListener != null) {
                        pageChangeListener.onPageSelected(1);
                    }
                    if (openedListener != null) {
                        openedListener.onOpened();
                    }
                } else if (content.getLeft() == 0 && closedListener != null) {
                    closedListener.onClosed();
                }
            }
        });
    }

    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        // The new content fills the layout, and the previous content is removed first, so only one
        // view can ever be dragged.
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Mode 0: the content slides to the right. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchMode(int touchMode) {
        this.touchMode = touchMode;
    }

    public void setSlidingEnabled(boolean enabled) {
        this.slidingEnabled = enabled;
    }

    public boolean isSlidingEnabled() {
        return slidingEnabled;
    }

    public void addIgnoredView(View view) {
        // Adding the same view twice keeps a single entry, so one remove drops it.
        if (!ignoredViews.contains(view)) {
            ignoredViews.add(view);
        }
    }

    public void removeIgnoredView(View view) {
        ignoredViews.remove(view);
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        this.openedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        this.closedListener = listener;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    private boolean inIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View v : ignoredViews) {
            // Compares raw screen coordinates with each view's on-screen rectangle; hidden or
            // fully off-screen views never match.
            if (v.isShown() && v.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slidingEnabled || content == null || mode != 0) {
            return false;
        }
        // The start of each gesture decides: a down beyond edgeSize in margin mode, or over an
        // ignored view, resets the helper and leaves the event to the children.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && ((touchMode == TOUCH_MODE_MARGIN && ev.getX() > edgeSize) || inIgnoredView(ev))) {
            dragHelper.cancel();
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slidingEnabled || content == null || mode != 0) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && ((touchMode == TOUCH_MODE_MARGIN && ev.getX() > edgeSize) || inIgnoredView(ev))) {
            dragHelper.cancel();
            return false;
        }
        dragHelper.processTouchEvent(ev);
        // Returns true so the layout keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling moves the view one step, and while it reports more to do, another frame
        // is requested.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }
}
