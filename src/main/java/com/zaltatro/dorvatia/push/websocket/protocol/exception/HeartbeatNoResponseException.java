package com.zaltatro.dorvatia.push.websocket.protocol.exception;

/**
 * A reason the push connection was closed.
 */
public class HeartbeatNoResponseException extends Exception {
    public HeartbeatNoResponseException(String message) {
        super(message);
    }
}
