/*
 * Lets the user drag one child, the last one inflated, around this frame with ViewDragHelper, and
 * keeps it at the dragged spot across relayouts. Drag callbacks clamp the child inside the frame,
 * record its top-left in position and report it to an optional listener; onLayout then places the
 * child at that stored position, pulls it up to fit the frame's height, and hides it when the
 * frame is not taller than it. Touch interception can be switched off to freeze dragging.
 */
package com.dorvatia.love.modul.liveroom.songfriend;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dorvatia.love.common.utils.SystemUtils;

public class LyricDraggableLayout extends FrameLayout {

    /**
     * Last top-left of the dragged child; starts at x 0 and y 175 dp, and onLayout always lays the
     * child out from it.
     */
    private Point position = new Point();
    private View draggedView;
    private ViewDragHelper dragHelper;
    private PositionListener positionListener;
    private boolean interceptEnabled = true;//为 false 时不拦截触摸，歌词控件不可拖动

    public LyricDraggableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper(context);
    }

    public LyricDraggableLayout(Context context) {
        this(context, null);
    }

    public LyricDraggableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initDragHelper(Context context) {
        dragHelper = ViewDragHelper.create(this, 0.8f, new ViewDragHelper.Callback() {

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == draggedView;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                int paddingLeft = getPaddingLeft();
                int overlap = child.getWidth() / 2;
                int cantSee = getWidth() - overlap - paddingLeft;
                return Math.min(Math.max(left, -overlap + paddingLeft), cantSee);
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                int paddingTop = getPaddingTop();
                // Keeps the child fully inside vertically: frame height 800, child 100, paddingTop
                // 20 give a top range of 20 to 680.
                int cantSee = getHeight() - child.getHeight() - paddingTop;
                return Math.min(Math.max(top, paddingTop), cantSee);
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                if (changedView == draggedView) {
                    position.x = draggedView.getLeft();
                    position.y = draggedView.getTop();
                    if (positionListener != null) {
                        positionListener.onPositionChanged(position.x, position.y);
                    }
                }
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return draggedView == child ? child.getWidth() : 0;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return draggedView == child ? child.getHeight() : 0;
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                // Stops ancestors such as scroll containers from taking the gesture once a drag
                // has begun.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        });
        position.y = SystemUtils.dpToPx(getContext(), 175.0f);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!interceptEnabled) {
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Relies on draggedView from onFinishInflate, so the layout needs at least one child
        // declared in XML.
        int height = draggedView.getMeasuredHeight();
        int containHeight = bottom - top;
        left = position.x;
        top = position.y;
        // Only the laid-out top is pulled up; position is untouched, so the child returns to its
        // stored spot if the frame grows again.
        if (top + height > containHeight) {
            top = containHeight - height;
        }
        int visibility = draggedView.getVisibility();
        // Hidden with INVISIBLE when the frame is no taller than the child; any non-visible state,
        // including one set elsewhere, is switched back to VISIBLE once there is room.
        if (containHeight <= height && visibility == VISIBLE) {
            draggedView.setVisibility(INVISIBLE);
        } else if (containHeight > height && visibility != VISIBLE) {
            draggedView.setVisibility(VISIBLE);
        }
        draggedView.layout(left, top, left + draggedView.getMeasuredWidth(), top + draggedView.getMeasuredHeight());
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The last child is the draggable one; tryCaptureView accepts no other.
        draggedView = getChildAt(getChildCount() - 1);
    }

    public Point getLastPosition() {
        // Returns a copy so callers cannot move the stored position.
        return new Point(position);
    }

    public void setPositionChangeListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    public void setInterceptTouchEvent(boolean enable) {
        interceptEnabled = enable;
    }

    public interface PositionListener {
        void onPositionChanged(int x, int y);
    }

}
