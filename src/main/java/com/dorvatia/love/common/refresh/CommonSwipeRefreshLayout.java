/*
 * Pull-to-refresh gesture handling and layout for a target view with a pluggable indicator.
 * onInterceptTouchEvent takes over a gesture only when the target is at its top and the finger has
 * moved down past the touch slop. onTouchEvent then turns the finger's travel into the pull offset
 * and feeds it to the indicator. On release it either starts a refresh or animates the indicator
 * back. setRefreshing drives the same state from code. The fields refreshing, pulled, downY and
 * dragging are shared by the touch path and the programmatic path, so each path leaves them
 * consistent for the other.
 */
package com.dorvatia.love.common.refresh;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-down refresh around one target view, drawn by a {@link RefreshIndicator} (a
 * {@link CircularRefreshIndicator} of type 0 unless another is set). Pulling the target down while
 * it is at its top moves the indicator; letting go past the indicator's top offset starts the
 * refresh (the listener's onShow), and setRefreshing(false) ends it (onHide).
 */
public class CommonSwipeRefreshLayout extends ViewGroup {

    /** Runs when the indicator has returned to its start. */
    public interface ResetCallback {
        void run();
    }

    /** Runs when the indicator has reached its refreshing place. */
    public interface AnimationEndCallback {
        void run();
    }

    /**
     * The single duration passed to every indicator animation started here.
     */
    private static final long ANIM_DURATION = 200;

    /**
     * Platform minimum movement in pixels before a drag counts; onInterceptTouchEvent compares the
     * downward travel against it.
     */
    private final int touchSlop;
    private RefreshIndicator indicator;
    private int refreshType = 0;
    private View target;
    private RefreshStateListener refreshListener;
    private boolean refreshing;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnable;
    private boolean dragging;
    /**
     * Y of the gesture's ACTION_DOWN. It is set by whichever of the two touch methods saw the
     * down, and the pull distance is measured from it.
     */
    private float downY;
    /**
     * Current indicator offset: half the finger's travel while dragging, the top max offset while
     * refreshing, and 0 after a reset.
     */
    private int pulled;

    public CommonSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public CommonSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The indicator is set before any measure, layout or touch, and those methods dereference
        // it without a null check.
        setRefreshIndicator(new CircularRefreshIndicator(context), 0);
    }

    public void setRefreshIndicator(RefreshIndicator indicator, int refreshType) {
        // The old top view is removed before the new one is added, so only one indicator view is a
        // child. getTarget skips exactly that view.
        if (this.indicator != null && this.indicator.getTopView() != null) {
            removeView(this.indicator.getTopView());
        }
        this.indicator = indicator;
        this.refreshType = refreshType;
        // The views are created before getTopView is read and added on the next lines.
        indicator.createTopView(refreshType);
        indicator.createBottomView(refreshType);
        addView(indicator.getTopView());
    }

    public void setRefreshListener(RefreshStateListener listener) {
        this.refreshListener = listener;
    }

    public void setRefreshEnable(boolean enable) {
        this.refreshEnabled = enable;
    }

    public void setLoadMoreEnable(boolean enable) {
        this.loadMoreEnable = enable;
    }

    public boolean isLoadMoreEnable() {
        return loadMoreEnable;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        // Repeated calls with the same value return early, so onShow and onHide fire once per
        // change.
        if (this.refreshing == refreshing) {
            return;
        }
        if (refreshing) {
            startRefresh(0);
        } else {
            this.refreshing = false;
            // from is captured before pulled is cleared, so both animations start where the
            // indicator currently is.
            int from = pulled;
            pulled = 0;
            indicator.onTopStateChanged(from, 0, ANIM_DURATION, refreshType);
            indicator.animateTopReset(from, 0, ANIM_DURATION, refreshType, new ResetCallback() {
                @Override
                public void run() {
                    indicator.animateTopOffset(indicator.getTopMaxOffset(), ANIM_DURATION, refreshType);
                }
            });
            // onHide is called right away, without waiting for the reset animation to finish.
            if (refreshListener != null) {
                refreshListener.onHide();
            }
        }
    }

    private void startRefresh(int from) {
        refreshing = true;
        // Setting pulled to the max offset means a later setRefreshing(false) animates back from
        // the refreshing place.
        pulled = indicator.getTopMaxOffset();
        indicator.animateTopToRefreshing(from, pulled, ANIM_DURATION, refreshType, null);
        // The indicator shows first: onShow comes after the caller's current work, as once the
        // indicator is in place.
        post(new Runnable() {
            @Override
            public void run() {
                if (refreshListener != null) {
                    refreshListener.onShow();
                }
            }
        });
    }

    /**
     * The target is the first child that is not the indicator's top view. It is cached once found,
     * and null when no such child exists.
     */
    private View getTarget() {
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != indicator.getTopView()) {
                    target = getChildAt(i);
                    break;
                }
            }
        }
        return target;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View t = getTarget();
        // Declines when disabled, already refreshing, targetless, or while the target can still
        // scroll toward its top. In those cases the list scrolls normally until it reaches its
        // top.
        if (!isEnabled() || !refreshEnabled || refreshing || t == null || ViewCompat.canScrollVertically(t, -1)) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward travel counts. For example, with touchSlop 8, a down at y=100 and
                // a move to y=109, the travel is 9 > 8, so the gesture is intercepted.
                if (ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                // Up, cancel and other actions clear the drag.
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || !refreshEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Returning true on the down keeps the rest of the gesture coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The pull is half the travel, clamped at 0. A finger 300px below downY gives
                // pulled 150; a finger above it gives 0. The slop part of the travel is included,
                // since downY comes from the original down.
                pulled = (int) Math.max(0, (ev.getY() - downY) / 2);
                indicator.onTopPulled(pulled, refreshType);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Releasing at or past the max offset starts a refresh from the current pull. For
                // example, with a max of 120 and pulled 150, the indicator animates from 150 to
                // 120. While already refreshing, a release changes nothing.
                if (!refreshing && pulled >= indicator.getTopMaxOffset()) {
                    startRefresh(pulled);
                } else if (!refreshing) {
                    // A short pull is animated back from where the finger left it.
                    int from = pulled;
                    pulled = 0;
                    indicator.animateTopReset(from, 0, ANIM_DURATION, refreshType, null);
                    indicator.animateTopOffset(from, ANIM_DURATION, refreshType);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets this layout's own size first. The target then gets exactly the
        // inner size; for example, 1080 wide with 16px padding on each side gives 1048.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View t = getTarget();
        if (t == null) {
            return;
        }
        t.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        // The indicator sizes its top view relative to the measured target.
        indicator.measureTopView(this, t);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View target = getTarget();
        if (target == null) {
            return;
        }
        target.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + target.getMeasuredWidth(),
                getPaddingTop() + target.getMeasuredHeight());
        // The indicator places its top view after the target is placed at the padding's top left.
        indicator.layoutTopView(this, target, refreshType);
    }
}
