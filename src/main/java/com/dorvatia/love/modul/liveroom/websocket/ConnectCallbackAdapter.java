/*
 * Implements every ConnectCallback method with an empty body. A listener can extend this class and
 * override only the events it needs; any event it does not override is ignored. The class keeps no
 * state and calls nothing.
 */
package com.dorvatia.love.modul.liveroom.websocket;

import okhttp3.Response;
import okhttp3.WebSocket;

import okio.ByteString;

public class ConnectCallbackAdapter implements ConnectCallback {

    @Override
    public void onOpen(WebSocket webSocket, Response response) {

    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {

    }

    @Override
    public void onMessageBytes(WebSocket webSocket, ByteString bytes) {

    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {

    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {

    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable throwable, Response response) {

    }

    @Override
    public void onReconnect(WebSocket webSocket, Response response) {

    }
}
