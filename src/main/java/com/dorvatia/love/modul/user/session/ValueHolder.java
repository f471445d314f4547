/*
 * Holds one mutable int, starting at 0, behind a setter and getter.
 */
package com.dorvatia.love.modul.user.session;

public class ValueHolder {
    private int value = 0;

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
