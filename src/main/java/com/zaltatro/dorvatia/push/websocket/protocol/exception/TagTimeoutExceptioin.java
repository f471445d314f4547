package com.zaltatro.dorvatia.push.websocket.protocol.exception;

/**
 * A reason the push connection was closed.
 */
public class TagTimeoutExceptioin extends Exception {
    public TagTimeoutExceptioin(String message) {
        super(message);
    }
}
