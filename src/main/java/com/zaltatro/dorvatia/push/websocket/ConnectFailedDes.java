package com.zaltatro.dorvatia.push.websocket;

import com.zaltatro.dorvatia.push.websocket.protocol.exception.OfflineModeException;

public class ConnectFailedDes {

        public static final int CODE_INIT = 0; //初始化
    public static final int CODE_NETWORK_UNKOWN = 1;
    public static final int CODE_OFFLINE = 2;
    public static final int CODE_NETWORK_ERROR = 3;
    public static final int CODE_TOKEN_ERROR = 4;
    public static final int CODE_INVALID_NETWORK = 5;

    /**
     * Check order decides overlaps: an OfflineModeException wins over closeCode 40001, which wins
     * over a token error. A null exception matches neither type check. CODE_INIT and
     * CODE_INVALID_NETWORK are never returned here.
     */
    public static int getFailedCode(int closeCode, String reason, boolean remote, Exception exception) {
        int code;

        if (exception instanceof OfflineModeException) {
            code = CODE_OFFLINE;
        } else if (closeCode == 40001) {
            code = CODE_NETWORK_UNKOWN;
        } else if (exception instanceof IllegalArgumentException && "token error".equals(exception.getMessage())) {
            code = CODE_TOKEN_ERROR;
        } else if ("token error".equals(reason)) {
            code = CODE_TOKEN_ERROR;
        } else{
            code = CODE_NETWORK_ERROR;
        }
        return code;
    }
}
