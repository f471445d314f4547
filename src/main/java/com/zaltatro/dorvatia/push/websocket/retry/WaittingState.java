package com.zaltatro.dorvatia.push.websocket.retry;

/**
 * 等待连接状态: connect says whether to dial now (the network is there).
 */
public class WaittingState extends AbsConnectState {
    public static final int STATE = 3 + BASE;

    private int code;
    private boolean connect;

    public WaittingState(int code, boolean connect) {
        this.code = code;
        this.connect = connect;
    }

    public int getCode() {
        return code;
    }

    public boolean isConnect() {
        return connect;
    }

    @Override
    public int getState() {
        return STATE;
    }
}
