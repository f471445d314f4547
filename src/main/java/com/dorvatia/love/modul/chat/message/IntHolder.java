/*
 * Mutable box for one public int, first set by the constructor.
 */
package com.dorvatia.love.modul.chat.message;

public class IntHolder {
    public int value;

    public IntHolder(int val) {
        this.value = val;
    }
}
