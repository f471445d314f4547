/*
 * Java-WebSocket client whose four event callbacks only write to the logger at error level; its
 * protected constructor passes a null server URI to the base class, so it cannot connect by
 * itself.
 */
package com.dorvatia.love.modul.liveroom.websocket;

import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class LiveRoomWebSocketClient extends WebSocketClient {

    private static String logTag = "LiveRoomWebSocketClient";

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        FxLogger.error(logTag, "onOpen");
    }

    @Override
    public void onMessage(String message) {
        FxLogger.error(logTag, "onMessage " + message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        FxLogger.error(logTag, "onClose " + reason);
    }

    @Override
    public void onError(Exception ex) {
        FxLogger.error(logTag, "onError " + ex.toString());
    }

    protected LiveRoomWebSocketClient() {
        super(null);
    }
}
