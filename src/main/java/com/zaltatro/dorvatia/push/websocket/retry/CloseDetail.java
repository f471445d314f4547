/*
 * Holds the details of a websocket close: the code, the reason text, whether the remote side
 * closed, the latency, any exception and the client involved.
 */
package com.zaltatro.dorvatia.push.websocket.retry;

import org.java_websocket.client.WebSocketClient;

public class CloseDetail {
    public int code;
    public String reason;
    public boolean remote;
    public long latency;
    public Exception e;
    public WebSocketClient client;

    public CloseDetail(int code, String reason, boolean remote, long latency, Exception e,WebSocketClient client) {
        this.code = code;
        this.reason = reason;
        this.remote = remote;
        this.latency = latency;
        this.e = e;
        this.client = client;
    }
}
