/*
 * Immutable event record made of an int code and a room id, with an optional sub-type, flags and
 * payload. The shorter constructors chain to the full one, defaulting subType and flags to 0 and
 * payload to null.
 */
package com.dorvatia.love.modul.liveroom.entity;

public class PlayerEvent {
    public final int code;
    public final long roomId;
    public final Object payload;
    public final int subType;
    public final int flags;

    public PlayerEvent(int code, long roomId) {
        this(code, roomId, 0, 0);
    }

    public PlayerEvent(int code, long roomId, int subType, int flags) {
        this(code, roomId, subType, flags, null);
    }

    public PlayerEvent(int code, long roomId, int subType, int flags, Object payload) {
        this.code = code;
        this.roomId = roomId;
        this.subType = subType;
        this.flags = flags;
        this.payload = payload;
    }
}
