package com.zaltatro.dorvatia.push.websocket.protocol.exception;

/**
 * A heartbeat or scheduled step did not come in time.
 */
public class SchduleTimeoutException extends Exception {
    private final int code;

    public SchduleTimeoutException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
