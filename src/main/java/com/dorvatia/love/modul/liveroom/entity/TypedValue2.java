package com.dorvatia.love.modul.liveroom.entity;

public class TypedValue2 {
    public final int code;
    public final long time;
    public final Object payload;
    public final int subType;
    public final int flags;

    /**
     * The shorter constructors set subType and flags to 0 and payload to null; all fields are
     * final.
     */
    public TypedValue2(int code, long time) {
        this(code, time, 0, 0);
    }

    public TypedValue2(int code, long time, int subType, int flags) {
        this(code, time, subType, flags, null);
    }

    public TypedValue2(int code, long time, int subType, int flags, Object payload) {
        this.code = code;
        this.time = time;
        this.subType = subType;
        this.flags = flags;
        this.payload = payload;
    }
}
