/*
 * Mutable pair of an int code and an untyped payload, both public fields.
 */
package com.dorvatia.love.modul.liveroom.entity;

public class IntObjectPair {
    public int code;
    public Object payload;

    public IntObjectPair(int code, Object payload) {
        this.code = code;
        this.payload = payload;
    }
}
