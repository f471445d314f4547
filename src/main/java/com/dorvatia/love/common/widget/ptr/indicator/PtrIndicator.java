package com.dorvatia.love.common.widget.ptr.indicator;

/**
 * Where the content of a pull-to-refresh frame stands: how far it is pulled down now, and how far
 * it must be pulled to start a refresh (the header's height).
 */
public class PtrIndicator {

    private int currentOffset;
    private int lastOffset;
    private int refreshOffset;

    public int getCurrentOffset() {
        return currentOffset;
    }

    public int getLastOffset() {
        return lastOffset;
    }

    public void setCurrentOffset(int offset) {
        lastOffset = currentOffset;
        currentOffset = Math.max(0, offset);
    }

    public int getRefreshOffset() {
        return refreshOffset;
    }

    public void setRefreshOffset(int refreshOffset) {
        this.refreshOffset = refreshOffset;
    }

    public boolean isOverRefreshOffset() {
        return refreshOffset > 0 && currentOffset >= refreshOffset;
    }

    public boolean isInStartPosition() {
        return currentOffset == 0;
    }
}
