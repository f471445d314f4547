/*
 * Holds one byte array reference, stored as given without copying it.
 */
package com.dorvatia.love.modul.liveroom.entity;

public class ByteArrayHolder {
    public final byte[] data;

    public ByteArrayHolder(byte[] data) {
        this.data = data;
    }
}
