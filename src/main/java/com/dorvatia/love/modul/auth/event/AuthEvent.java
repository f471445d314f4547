/*
 * Carries one authentication outcome from a poster to the controllers that receive it on the event
 * bus, tagged with the request id it belongs to.
 */
package com.dorvatia.love.modul.auth.event;

public class AuthEvent {

    public static int TYPE_START = 1;
    public static int sequence = 0;

    public int type;
    public int requestId;
    public int code;
    public String message;

    public AuthEvent(int requestId, int type, int code, String message) {
        this.requestId = requestId;
        this.type = type;
        this.code = code;
        this.message = message;
    }
}
