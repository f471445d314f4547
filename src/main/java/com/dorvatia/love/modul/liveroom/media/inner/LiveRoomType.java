/*
 * Room kinds, each carrying a fixed integer code from 1 to 6 that getType returns.
 */
package com.dorvatia.love.modul.liveroom.media.inner;

public enum LiveRoomType {
    PC(1),
    MOBILE(2),
    PK(3),
    STAR(4),
    INTERVIEW(5),
    DOUBLE_STREAM(6);

    private int type;

    LiveRoomType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }
}
