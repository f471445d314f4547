/*
 * Immutable event carrying one int code fixed at construction.
 */
package com.dorvatia.love.modul.user.event;

public class CodeEvent {

    public final int code;

    public CodeEvent(int code) {
        this.code = code;
    }
}
