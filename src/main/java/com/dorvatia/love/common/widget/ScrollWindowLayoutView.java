/*
 * Frame layout that takes over every touch sequence and turns it into swipe events for the
 * ScrollManager singleton, as long as a direction mode is set and handling is not forbidden.
 * onTouchEvent averages the active pointers in screen coordinates and waits for movement past the
 * touch slop after 50 ms. It then picks one of four direction bits, and if the mode enables that
 * bit it reports a begin, incremental scrolls and an end with fling velocity. Per-gesture state is
 * reset on up or cancel.
 */
package com.dorvatia.love.common.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import com.dorvatia.love.modul.liveroom.giftanim.ScrollManager;

public class ScrollWindowLayoutView extends FrameLayout {
    private boolean swiping = false;
    /**
     * The value -1 marks that there is no reference point. It is set on up or cancel so that the
     * next move re-seeds it.
     */
    private float lastX = -1;
    private float lastY = -1;
    private VelocityTracker velocityTracker;
    /**
     * Bit mask of enabled directions: 1 up, 16 down, 256 left, 4096 right. A value of 0 disables
     * all handling.
     */
    private int mode = 0x0;
    private int direction = 0;
    private boolean forbidden = false;

    private final int touchSlop;
    private final int touchSlopSquared;
    private long touchStartTime;

    public ScrollWindowLayoutView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        touchSlopSquared = (int) (touchSlop * touchSlop);
    }

    public ScrollWindowLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true even for the down event means children receive no touches while a mode is
        // set.
        return !forbidden && mode != 0x0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (forbidden || mode == 0x0)
            return super.onTouchEvent(ev);

        //process multi-touch
        final int action = MotionEventCompat.getActionMasked(ev);
        final boolean pointerUp = action == MotionEvent.ACTION_POINTER_UP;
        // On a pointer-up the lifting pointer is left out of the average and the divisor drops by
        // one. For example, pointers at x 100 and 300 with the second lifting average to 100, not
        // 200.
        final int skipIndex = pointerUp ? ev.getActionIndex() : -1;

        //cal center point
        float x = 0, y = 0;
        final int count = MotionEventCompat.getPointerCount(ev);
        // All pointers use raw screen coordinates. With several pointers, the raw offset of
        // the first pointer is applied to each view-local position.
        if (count == 1) {
            x += ev.getRawX();
            y += ev.getRawY();
        } else {
            for (int i = 0; i < count; i++) {
                if (skipIndex != i) {
                    x += MotionEventCompat.getX(ev, i) + ev.getRawX() - ev.getX();
                    y += MotionEventCompat.getY(ev, i) + ev.getRawY() - ev.getY();
                }
            }
        }
        final float div = pointerUp ? count - 1 : count;
        x /= div;
        y /= div;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                direction = 0;
                lastX = x;
                lastY = y;
                touchStartTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Re-seeding when the pointer count changes keeps the jump in the average from
                // being read as movement.
                lastX = x;
                lastY = y;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (lastX == -1 || lastY == -1) {
                    lastX = x;
                    lastY = y;
                    break;
                }
                final int deltaX = (int) (x - lastX);
                final int deltaY = (int) (y - lastY);
                final long period = System.currentTimeMillis() - touchStartTime;
                // The gesture must pass both the slop distance and 50 ms since down before a
                // direction is chosen.
                if ((!swiping) && (deltaX * deltaX + deltaY * deltaY > touchSlopSquared) && period > 50) {
                    // Vertical wins when |dy| is more than half of |dx|. For example, dx 20 and dy
                    // 12 gives 0.6, so vertical; dx 0 gives infinity, also vertical.
                    if (Math.abs(deltaY) * 1f / Math.abs(deltaX) > 0.5f) {//vertical swipe
                        // Screen y grows downward, so a negative dy means up.
                        if (deltaY < 0)
                            direction = 1;
                        else
                            direction = 16;
                    } else {//horizontal swipe
                        if (deltaX < 0)
                            direction = 256;
                        else
                            direction = 4096;
                    }
                    // If the direction is not enabled, lastX and lastY stay where they are, so
                    // later moves are measured from the same point and may pick another direction.
                    if (isDirectionEnabled(direction)) {
                        lastX = x;
                        lastY = y;
                        swiping = true;
                        ScrollManager.getInstance().notifyScrollBegin(direction);
                    }
                } else if (swiping) {
                    float offsetX = x - lastX;
                    float offsetY = y - lastY;
                    // Offsets are per-event increments, not distances from the start.
                    ScrollManager.getInstance().notifyScroll(direction, offsetX, offsetY);
                    lastX = x;
                    lastY = y;
                }
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.addMovement(ev);
                // Units of 1000 give velocities in pixels per second. Only move events are fed to
                // the tracker.
                velocityTracker.computeCurrentVelocity(1000);
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                float velocityX = velocityTracker == null ? 0 : velocityTracker.getXVelocity();
                float velocityY = velocityTracker == null ? 0 : velocityTracker.getYVelocity();
                if (swiping) {
                    swiping = false;
                    // An end is reported only for a gesture that began, using the velocity last
                    // computed on a move.
                    ScrollManager.getInstance().notifyScrollEnd(direction, velocityX, velocityY);
                }
                if (velocityTracker != null) velocityTracker.clear();
                lastX = -1;
                lastY = -1;
                direction = 0;
                break;

        }
        return true;
    }

    // direction bits: 1 up, 16 down, 256 left, 4096 right
    private boolean isDirectionEnabled(int direction) {
        switch (direction) {
            case 256:
                return canSwipeLeft();
            case 4096:
                return canSwipeRight();
            case 1:
                return canSwipeUp();
            case 16:
                return canSwipeDown();
        }
        return false;
    }


    private boolean hasMode(int mode) {
        // True only if every bit of the argument is set. For example, mode 257 (1|256) enables up
        // and left.
        return (this.mode & mode) == mode;
    }

    public boolean canSwipeUp() {
        return hasMode(1);
    }

    public boolean canSwipeDown() {
        return hasMode(16);
    }

    public boolean canSwipeLeft() {
        return hasMode(256);
    }

    public boolean canSwipeRight() {
        return hasMode(4096);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Passing true hands every touch to the default handling and to the children.
     */
    public void setForbit(boolean forbidden) {
        this.forbidden = forbidden;
    }
}
