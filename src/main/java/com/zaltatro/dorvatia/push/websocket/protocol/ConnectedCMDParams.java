package com.zaltatro.dorvatia.push.websocket.protocol;

/**
 * The server's answer to a connection (command type 1): heartbeat intervals in seconds
 * (default, min, max), whether to reset them, the client's address as the server sees it, the
 * page and status.
 */
public class ConnectedCMDParams {
    public final boolean fast;
    public final int initial;
    public final int min;
    public final int max;
    public final String error;
    public final String clientIp;
    public final int page;
    public final int status;

    public ConnectedCMDParams(boolean fast, int initial, int min, int max, String error, String clientIp, int page, int status) {
        this.fast = fast;
        this.initial = initial;
        this.min = min;
        this.max = max;
        this.error = error;
        this.clientIp = clientIp;
        this.page = page;
        this.status = status;
    }

    @Override
    public String toString() {
        return "ConnectedCMDParams{fast=" + fast + ", default=" + initial + ", min=" + min + ", max=" + max
                + ", error='" + error + "', clientIp='" + clientIp + "', page=" + page + ", status=" + status + "}";
    }
}
