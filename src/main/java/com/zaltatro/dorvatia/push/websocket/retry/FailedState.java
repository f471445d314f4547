/*
 * Failed connection state, reported as 6 plus BASE, holding a failure code and whether a retry is
 * allowed. LiveRoomRetryMode creates it with retry off for token errors and with code 5, retry on,
 * for close code 40002.
 */
package com.zaltatro.dorvatia.push.websocket.retry;

/**
 * 连接失败状态
 */
public class FailedState extends AbsConnectState {
    public static final int STATE = 6 + BASE; // 代表连接失败状态
    
    private int code;
    private boolean enableRetry;

    public FailedState(int code, boolean enableRetry) {
        this.code = code;
        this.enableRetry = enableRetry;
    }

    public boolean isEnableRetry() {
        return enableRetry;
    }

    public int getCode() {
        return code;
    }

    @Override
    public int getState() {
        return STATE;
    }

}
