/*
 * Initial connection state, reported as 2 plus BASE.
 */
package com.zaltatro.dorvatia.push.websocket.retry;

/**
 * 初始化状态
 *
 */
public class  InitState extends AbsConnectState{
    public static final int STATE = 2 + BASE;

    @Override
    public int getState() {
        return STATE;
    }
}
