/*
 * Connection state for a short, quick failure, reported as 5 plus BASE. It holds a failure code
 * and, when given, a list of preferred servers.
 */
package com.zaltatro.dorvatia.push.websocket.retry;

import java.util.List;

/**
 *连接短时快速失败状态
 *
 */
public class QuicklyFailedState extends AbsConnectState {

    public static final int STATE = 5 + BASE; // 代表连接短时快速失败
    
    private int code;

    private List<String> prefServers;

    /**
     * Leaves prefServers null, so getPrefServers returns null for states built this way.
     */
    public QuicklyFailedState(int code) {
        this.code = code;
    }


    public QuicklyFailedState(int code, List<String> prefServers) {
        this.code = code;
        this.prefServers = prefServers;
    }

    public List<String> getPrefServers() {
        return prefServers;
    }

    public int getCode() {
        return code;
    }

    @Override
    public int getState() {
        return STATE;
    }

}
