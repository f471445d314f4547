package com.zaltatro.dorvatia.push.websocket.protocol.exception;

/**
 * A reason the push connection was closed.
 */
public class OfflineModeException extends Exception {
    public OfflineModeException(String message) {
        super(message);
    }
}
