package com.dorvatia.love.stubserver;

import org.java_websocket.WebSocket;

/**
 * One WebSocket path of the stand-in server (the push socket, the live room socket). The calls
 * run while holding the lock of {@link State}. {@code open} holds the handshake's path and query.
 */
public interface SocketEndpoint {
    default void onOpen(WebSocket conn, Req open) throws Exception {
    }

    void onMessage(WebSocket conn, String text) throws Exception;

    default void onBinary(WebSocket conn, byte[] data) throws Exception {
    }

    default void onClose(WebSocket conn) throws Exception {
    }
}
