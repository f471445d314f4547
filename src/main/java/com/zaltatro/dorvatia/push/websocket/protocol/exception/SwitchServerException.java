package com.zaltatro.dorvatia.push.websocket.protocol.exception;

import java.util.List;

/**
 * The server asked the client to move to other servers (host:port).
 */
public class SwitchServerException extends Exception {
    private final List<String> servers;

    public SwitchServerException(String message, List<String> servers) {
        super(message);
        this.servers = servers;
    }

    public List<String> getServers() {
        return servers;
    }
}
