package com.zaltatro.dorvatia.push.websocket.protocol.exception;

/**
 * A reason the push connection was closed.
 */
public class InvalidStateException extends Exception {
    public InvalidStateException(String message) {
        super(message);
    }
}
