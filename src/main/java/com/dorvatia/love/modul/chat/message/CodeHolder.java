/*
 * Immutable holder for one int code that is fixed at construction.
 */
package com.dorvatia.love.modul.chat.message;

public class CodeHolder {
    private int code;

    public CodeHolder(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
