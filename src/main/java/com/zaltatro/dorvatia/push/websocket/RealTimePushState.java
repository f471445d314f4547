/*
 * Integer codes for the realtime push state: 0 means connected, and 1 to 5 each mark a separate
 * failure cause, described by its own comment.
 */
package com.zaltatro.dorvatia.push.websocket;

public final class RealTimePushState {

    // 已连接
    public static final int STATE_CONNECTED = 0;
    // 仅WIFI下连接
    public static final int STATE_FAIL_ONLY_WIFI = 1;
    // token错误
    public static final int STATE_FAIL_INVALID_TOKEN = 2;
    // 无网络
    public static final int STATE_FAIL_NO_NETWORK = 3;
    // 环境不对
    public static final int STATE_FAIL_INVALID_NETWORK = 4;
    //未连接上服务器
    public static final int STATE_FAIL_CANNOT_CONNECT_SERVER = 5;
}
