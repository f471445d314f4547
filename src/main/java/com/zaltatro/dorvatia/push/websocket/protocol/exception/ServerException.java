package com.zaltatro.dorvatia.push.websocket.protocol.exception;

/**
 * A reason the push connection was closed.
 */
public class ServerException extends Exception {
    public ServerException(String message) {
        super(message);
    }
}
