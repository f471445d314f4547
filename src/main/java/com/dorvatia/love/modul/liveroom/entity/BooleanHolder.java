/*
 * Mutable box around one boolean that callers read and overwrite in place.
 */
package com.dorvatia.love.modul.liveroom.entity;

public class BooleanHolder {
    public boolean enabled;

    public BooleanHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
