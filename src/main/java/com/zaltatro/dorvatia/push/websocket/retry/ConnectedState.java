/*
 * Connection state reporting 4 plus BASE when connected, and carrying the ConnectedCMDParams it
 * was built with.
 */
package com.zaltatro.dorvatia.push.websocket.retry;

import com.zaltatro.dorvatia.push.websocket.protocol.ConnectedCMDParams;

/**
 * 连接成功状态
 */
public class ConnectedState extends AbsConnectState{   
    
    public static final int STATE = 4 + BASE; // 代表成功状态

    public ConnectedCMDParams params;

    public ConnectedState(ConnectedCMDParams params) {
        this.params = params;
    }


    @Override
    public int getState() {
        return STATE;
    }

}
