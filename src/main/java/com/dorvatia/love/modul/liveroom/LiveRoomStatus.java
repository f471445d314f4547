package com.dorvatia.love.modul.liveroom;

/**
 * Whether a live room is open in this process.
 */
public final class LiveRoomStatus {

    private LiveRoomStatus() {
    }

    /**
     * True from the live room's onCreate until its onDestroy.
     */
    public static boolean isActive() {
        return RoomState.anchorMode;
    }
}
