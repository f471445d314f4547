/*
 * Lays out a header above one content view and moves both down as the user drags, with the drag
 * turned into an offset kept in a PtrIndicator. dispatchTouchEvent decides when a pull begins and
 * feeds each move through moveTo. On release it either starts a refresh or moves the offset back
 * to 0. onLayout places the children from that offset, and onMeasure sets the refresh threshold to
 * the header's height. The status goes INIT, PREPARE, LOADING, COMPLETE and back to INIT, and the
 * listener chain and the handler are told at each step.
 */
package com.dorvatia.love.common.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.dorvatia.love.common.widget.ptr.indicator.PtrIndicator;

/**
 * Pull to refresh: a header above one content view. Pulling the content down (when the handler
 * says it is at its top) moves both, slowed by the resistance; letting go past the header's height
 * starts a refresh, which the handler performs and {@link #refreshComplete()} ends. The state
 * listeners follow each step.
 */
public class PtrFrameLayout extends ViewGroup {

    /**
     * States of one refresh cycle, held in status: autoRefresh starts a refresh only from INIT,
     * and refreshComplete ends one only from LOADING.
     */
    public static final byte PTR_STATUS_INIT = 1;
    public static final byte PTR_STATUS_PREPARE = 2;
    public static final byte PTR_STATUS_LOADING = 3;
    public static final byte PTR_STATUS_COMPLETE = 4;

    private final PtrIndicator indicator = new PtrIndicator();
    private final PtrStateListenerChain listeners = PtrStateListenerChain.create();
    private final int touchSlop;
    private View headerView;
    private View contentView;
    private PtrHandler ptrHandler;
    private byte status = PTR_STATUS_INIT;
    private float resistance = 1.7f;
    private boolean keepHeaderWhenRefresh = true;
    private boolean disableWhenHorizontalMove = false;
    private boolean pullEnabled = true;
    private boolean loadMoreEnabled = false;
    private boolean autoRefresh = false;
    private boolean underTouch = false;
    private boolean dragging = false;
    private boolean horizontalMove = false;
    private float downX;
    private float downY;
    private float lastY;
    /**
     * The part of the pull that has not yet made a whole pixel, carried into the next move so that
     * slow drags still add up.
     */
    private float pullRemainder;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(View header) {
        if (headerView != null && header != headerView) {
            removeView(headerView);
        }
        headerView = header;
        // The header goes in at index 0, full width and its own height; a view that already has a
        // parent is not added here.
        if (header.getParent() == null) {
            addView(header, 0, new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    public View getContentView() {
        // The content is the last child that is not the header, found on the first call and then
        // cached; while no such child exists this returns null and searches again next time.
        if (contentView == null) {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                if (getChildAt(i) != headerView) {
                    contentView = getChildAt(i);
                    break;
                }
            }
        }
        return contentView;
    }

    public void setPtrHandler(PtrHandler handler) {
        this.ptrHandler = handler;
    }

    public void addPtrStateListener(PtrStateListener listener) {
        PtrStateListenerChain.addListener(listeners, listener);
    }

    public void setResistance(float resistance) {
        // Non-positive values become 1 because the pull is divided by resistance: 0 would divide
        // by zero, and a negative value would move the content against the finger.
        this.resistance = resistance <= 0 ? 1f : resistance;
    }

    public void setKeepHeaderWhenRefresh(boolean keep) {
        this.keepHeaderWhenRefresh = keep;
    }

    public void disableWhenHorizontalMove(boolean disable) {
        this.disableWhenHorizontalMove = disable;
    }

    public void setPullEnabled(boolean enabled) {
        this.pullEnabled = enabled;
    }

    public void setRefreshEnabled(boolean enabled) {
        setPullEnabled(enabled);
    }

    public boolean isPullEnabled() {
        return pullEnabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public boolean isRefreshing() {
        return status == PTR_STATUS_LOADING;
    }

    public byte getStatus() {
        return status;
    }

    public PtrIndicator getPtrIndicator() {
        return indicator;
    }

    /** Starts or ends a refresh from code. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            autoRefresh();
        } else {
            refreshComplete();
        }
    }

    /** Shows the header and refreshes, as if the user had pulled. */
    public void autoRefresh() {
        if (status != PTR_STATUS_INIT) {
            return;
        }
        autoRefresh = true;
        startRefresh();
    }

    private void startRefresh() {
        // PREPARE passes straight to LOADING, so moveTo already reports LOADING to the listeners.
        status = PTR_STATUS_PREPARE;
        listeners.onUIRefreshPrepare(this);
        status = PTR_STATUS_LOADING;
        // With keepHeaderWhenRefresh, the content stays lowered by the header's height so the
        // header shows during the refresh; otherwise it goes back to 0.
        moveTo(keepHeaderWhenRefresh ? indicator.getRefreshOffset() : 0);
        listeners.onUIRefreshBegin(this);
        if (ptrHandler != null) {
            ptrHandler.onRefreshBegin(this);
        }
    }

    /** Ends the refresh: the header goes back up and the frame returns to its start. */
    public void refreshComplete() {
        if (status != PTR_STATUS_LOADING) {
            return;
        }
        status = PTR_STATUS_COMPLETE;
        listeners.onUIRefreshComplete(this);
        moveTo(0);
        reset();
    }

    private void reset() {
        status = PTR_STATUS_INIT;
        autoRefresh = false;
        listeners.onUIReset(this);
        if (ptrHandler != null) {
            ptrHandler.onReset();
        }
    }

    private void moveTo(int offset) {
        // The indicator clamps negative offsets to 0, so pushing up never lifts the content above
        // its start; requestLayout is needed because onLayout reads the offset.
        indicator.setCurrentOffset(offset);
        listeners.onUIPositionChange(this, underTouch, status, indicator);
        requestLayout();
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getContentView();
        if (!isEnabled() || !pullEnabled || content == null || headerView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                underTouch = true;
                dragging = false;
                horizontalMove = false;
                downX = ev.getX();
                downY = lastY = ev.getY();
                pullRemainder = 0f;
                break;
            case MotionEvent.ACTION_MOVE: {
                // dy is measured from the previous event, while totalX and totalY are measured
                // from the down point.
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                if (!dragging) {
                    float totalX = Math.abs(ev.getX() - downX);
                    float totalY = ev.getY() - downY;
                    // Once a gesture is judged horizontal it stays so until the next down, and no
                    // pull can start within it.
                    if (disableWhenHorizontalMove && !horizontalMove && totalX > touchSlop && totalX > Math.abs(totalY)) {
                        horizontalMove = true;
                    }
                    if (horizontalMove || status == PTR_STATUS_LOADING) {
                        break;
                    }
                    boolean canRefresh = ptrHandler == null || ptrHandler.checkCanDoRefresh(this, content, headerView);
                    // totalY is signed, so only a downward move past the slop starts a pull, and
                    // only when the handler allows it or there is no handler.
                    if (totalY > touchSlop && canRefresh) {
                        dragging = true;
                        // A copy of the event sent as a cancel tells the children that the gesture
                        // is no longer theirs.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    break;
                }
                // With resistance 1.7, a 10 px move gives 5.88, so the step is 5 and 0.88 is
                // carried; the next 10 px gives 6.76, a step of 6. The cast truncates toward zero,
                // so upward moves carry a negative remainder.
                float pull = dy / resistance + pullRemainder;
                int step = (int) pull;
                pullRemainder = pull - step;
                moveTo(indicator.getCurrentOffset() + step);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                underTouch = false;
                if (dragging) {
                    dragging = false;
                    // Releasing at or past the header's height starts a refresh, and anything
                    // short of it springs back to 0. The check is false while the refresh offset
                    // is still 0.
                    if (indicator.isOverRefreshOffset()) {
                        startRefresh();
                    } else {
                        moveTo(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
        if (headerView != null) {
            indicator.setRefreshOffset(headerView.getMeasuredHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offset = indicator.getCurrentOffset();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childLeft = left + lp.leftMargin;
            int childTop;
            // At offset 0 the header sits just above the top, and at an offset equal to its height
            // it is fully in view. For example, a 120 px header at offset 60 has its top at -60
            // and the content's top at 60, plus padding and margins.
            if (child == headerView) {
                childTop = top + lp.topMargin + offset - child.getMeasuredHeight();
            } else {
                childTop = top + lp.topMargin + offset;
            }
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // onLayout casts every child's params to MarginLayoutParams, so only those are accepted.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}
