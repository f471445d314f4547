/*
 * Holds one int count, set only in the constructor and read-only afterwards.
 */
package com.dorvatia.love.modul.me.entity;

public class CountHolder {
    private int count;

    public CountHolder(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
