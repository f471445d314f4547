/*
 * Converts the refresh layout's dp constants to pixels, damps drag deltas and picks animation
 * durations. baseHeight and baseOffset are static, so setBaseHeight or setBaseOffset on any
 * instance changes every instance. Density is read once from the target view at construction.
 */
package com.dorvatia.love.common.refresh;

import android.view.View;

/**
 * responsible for refresh behaviour data calculation
 *
 */
class RefreshMetrics {

    static int baseHeight = 64;
    static int baseOffset = 50;
    private float density;

    RefreshMetrics(View target) {
        density = target.getResources().getDisplayMetrics().density;
    }

    private int getMaxPullDistance() {
        return (int) (150 * density);
    }

    private int getMaxPushDistance() {
        return (int) (150 * density);
    }


    int getBaseHeightPx() {
        return (int) (baseHeight * density);
    }

    int getBaseOffsetPx() {
        return (int) (baseOffset * density);
    }

    private int clampDownward(final int value) {
        int top = getMaxPullDistance();
        return value > 0 && value > top ? top : value;
    }

    private int clampUpward(final int value) {
        int top = getMaxPushDistance();
        return value < 0 && -value > top ? -top : value;
    }

    // return a added value which unclamped
    int dampPull(int top, int dy) {
        int topMin = clampDownward(top);
        int offset = topMin;
        // A negative dy raises the offset by dy scaled by the remaining room, e.g. max 300 and top
        // 150 adds half of it. A positive dy is subtracted in full. Only the starting top is
        // clamped, so the result can pass the maximum.
        offset -= dy < 0 ? (int) ((1 - topMin * 1f / getMaxPullDistance()) * dy) : dy;
        return offset;
    }

    int dampPush(int top, int dy) {
        int topMax = clampUpward(top);
        int offset = topMax;
        // A positive dy lowers the offset by dy scaled by 1 plus topMax over max. Since topMax is
        // negative here, -150 of 300 scales it by 0.5.
        offset -= dy > 0 ? (int) ((topMax * 1f / getMaxPushDistance() + 1) * dy) : dy;
        return offset;
    }



    int getRefreshOffset(boolean downward) {
        int endOffset;
        if (downward) {
            endOffset = getBaseHeightPx();
        } else {
            endOffset = 0;
        }
        return endOffset;
    }

    long computeAnimDuration(float v) {
        // Base offset over velocity, times 1000 and density, clamped to 50..300. E.g. 100 px, v
        // 1000 and density 2 give 200. A v of 0 gives infinity and clamps to 300.
        long duration = (long) (getBaseOffsetPx() / v * 1000 * density);
        if (duration > 300) {
            duration = 300;
        }
        if (duration < 50) {
            duration = 50;
        }
        return duration;
    }

    void setBaseHeight(int baseHeight) {
        RefreshMetrics.baseHeight = baseHeight;
    }

    void setBaseOffset(int baseOffset) {
        RefreshMetrics.baseOffset = baseOffset;
    }

    boolean hasSameSign(int x, int y) {
        // Zero counts as either sign, so both (0, -5) and (0, 5) are true.
        return (x >= 0 && y >= 0) || (x <= 0 && y <= 0);
    }

}
