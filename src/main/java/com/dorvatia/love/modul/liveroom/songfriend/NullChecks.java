/*
 * Returns a non-null value unchanged; a null value throws NullPointerException with the given
 * message.
 */
package com.dorvatia.love.modul.liveroom.songfriend;

/**
 * 空值校验工具
 */
public final class NullChecks {
    public static <T> T requireNonNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
