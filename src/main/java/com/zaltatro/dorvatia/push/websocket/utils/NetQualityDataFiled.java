/*
 * Integer codes for reporting connection quality: STATE_ values give the outcome and FS_ values
 * give the failure reason.
 */
package com.zaltatro.dorvatia.push.websocket.utils;

public class NetQualityDataFiled {

    /**
     * 失败
     */
    public static final int STATE_FAIL_0 = 0;
    /**
     * 成功
     */
    public static final int STATE_SUCCESS_1 = 1;

    /**
     * 成功
     */
    public static final int FS_SUCCESS_0 = 0;
    /**
     * 连接失败 -- 未知主机
     */
    public static final int FS_UNKOWN_HOST_1 = 1;
    /**
     * 连接失败 -- 超时
     */
    public static final int FS_CONNECT_TIMEOUT_2 = 2;
    /**
     * 连接失败 -- 拒绝建立连接
     */
    public static final int FS_CONNECT_REFUSE_3 = 3;
    /**
     * 服务器主动关闭连接
     */
    public static final int FS_SERVER_CLOSE_4 = 4;
    /**
     * 发送或接收超时
     */
    public static final int FS_SEND_OR_RECEIVE_TIMEOUT_5 = 5;
    /**
     * 连接被重置
     */
    public static final int FS_RST_6 = 6;
    /**
     * 其他
     */
    public static final int FS_OTHER_7 = 7;

}
