/*
 * Mutable pair of an int count and a boolean flag, both public and reassignable.
 */
package com.dorvatia.love.modul.liveroom.entity;

public class IntBooleanPair {
    public int count;
    public boolean flag;

    public IntBooleanPair(int count, boolean flag) {
        this.count = count;
        this.flag = flag;
    }
}
