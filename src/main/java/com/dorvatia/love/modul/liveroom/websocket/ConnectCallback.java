/*
 * Lists the WebSocket events a live room connection reports: open, text and binary messages,
 * closing, closed, failure and reconnect. The HTTP fallback in this package calls onOpen and
 * onFailure with all-null arguments, so implementations must accept nulls.
 */
package com.dorvatia.love.modul.liveroom.websocket;

import okhttp3.Response;
import okhttp3.WebSocket;

import okio.ByteString;

public interface ConnectCallback {
    void onOpen(WebSocket webSocket, Response response);

    void onMessage(WebSocket webSocket, String text);

    void onMessageBytes(WebSocket webSocket, ByteString bytes);

    void onClosing(WebSocket webSocket, int code, String reason);

    void onClosed(WebSocket webSocket, int code, String reason);

    void onFailure(WebSocket webSocket, Throwable throwable, Response response);

    void onReconnect(WebSocket webSocket, Response response);
}
