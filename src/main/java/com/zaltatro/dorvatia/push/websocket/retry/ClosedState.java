/*
 * Holds the close code, the reason and whether the peer started the close. getState reports a
 * fixed id.
 */
package com.zaltatro.dorvatia.push.websocket.retry;

import org.java_websocket.framing.CloseFrame;

/**
 * 关闭状态
 */
public class ClosedState extends AbsConnectState {
    /**
     * Offset from AbsConnectState.BASE, so each state id stays distinct within that range.
     */
    public static final int STATE = 1 + BASE;

    private int code;
    private String reason;
    private boolean remote;

    /**
     * Defaults to a normal local close (1000) with no reason.
     */
    public ClosedState() {
        this(CloseFrame.NORMAL, null, false);
    }

    public ClosedState(int code, String reason, boolean remote) {
        this.code = code;
        this.reason = reason;
        this.remote = remote;
    }

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    public boolean isRemote() {
        return remote;
    }

    @Override
    public int getState() {
        return STATE;
    }
}
