package com.zaltatro.dorvatia.push.websocket.retry;

import com.zaltatro.dorvatia.push.websocket.protocol.ConnectedCMDParams;

/**
 * A way of (re)connecting the push socket: the url to dial and what to do on each state.
 */
public interface RetryMode {
    int getType();

    String getUrl();

    int getTimeout();

    void onWaitting(boolean networkAvailable);

    void onConnected(ConnectedCMDParams params);

    void onPerClose(int code, String reason, boolean remote, Exception e, long latency);

    void handleException(int code, String reason, Exception e, long latency);

    void onClosed(int code, String reason, boolean remote);

    void onFailed(int code, boolean enableRetry);
}
