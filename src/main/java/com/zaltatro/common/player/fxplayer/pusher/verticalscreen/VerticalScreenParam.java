/*
 * Holds the integer codes shared by VerticalScreen and native code, along with the callback
 * interface VerticalScreen drives. Event codes travel as Message.what. Info and data subtypes
 * travel as arg1, and handleMessage maps each subtype to one callback. Exit and error codes are
 * plain integer sets.
 */
package com.zaltatro.common.player.fxplayer.pusher.verticalscreen;

/**
 * @ClassName: VerticalScreenParam
 */
public class VerticalScreenParam {

    /**
     * Used as Message.what and switched on in VerticalScreen.handleMessage.
     */
    public static class VerticalScreenEvent {

        public static final int VerticalScreenEvent_Info = 0;   //事件
        public static final int VerticalScreenEvent_Data = 1;   //数据
        public static final int VerticalScreenEvent_Error = 2;   //错误
    }

    /**
     * 信息的类型
     */
    public static class VerticalScreenInfoType {
        public static final int VerticalScreenInfo_StartSend = 0;
        public static final int VerticalScreenInfo_StopSend = 1;
        public static final int VerticalScreenInfo_PCReady = 2;
        public static final int VerticalScreenInfo_PCConnected = 3;
        public static final int VerticalScreenInfo_NeedPhoneInfo = 4;
        public static final int VerticalScreenInfo_GetCameraInfo = 5;
    }

    /**
     * 数据的类型
     */
    public static class VerticalScreenDataType {
        public static final int VerticalScreenData_RecordInfo = 0;
        public static final int VerticalScreenInfo_SetCameraInfo = 1;
    }

    /**
     * 在退出直播发送给PC端的异常枚举
     */
    public static class ExitType {
        /**
         * Values jump from 3 to 6; 4 and 5 are not assigned.
         */
        public static final int ET_USER_EXIT = 0;                               //用户退出
        public static final int ET_BKGROUND_LONGTIME = 1;                       //后台长时间运行退出
        public static final int ET_HEARTBEAT_TIMEOUT = 2;                       //心跳包超时
        public static final int ET_OTHER = 3;                                   //其他
        public static final int ET_ENCERR = 6;                               //编码错误
        public static final int ET_VERSIONLOW = 7;                           //手机更新版本
        public static final int ET_VERSIONHIGH = 8;                           //PC更新版本
    }

    /**
     * 服务器内部错误定义
     */
    public static class VerticalScreenErrorCode {
        /**
         * Codes fall into bands: 0–5, the 100s and the 200s.
         */
        public final static int VSEC_NoErr = 0;
        public final static int VSEC_APP_SHOULD_UPDATE = 1;
        public final static int VSEC_PC_SHOULD_UPDATE = 2;
        public final static int VSEC_JSON_PARSE_ERR = 3;
        public final static int VSEC_NET_DELAY_BIG = 4;
        public final static int VSEC_HEART_BEAT_TIMEOUT = 5;
        public final static int VSEC_PC_CONNECT_ERR_DWON = 100;
        public final static int VSEC_PC_CONNECT_ERR_CLOSE = 101;
        public final static int VSEC_PC_CONNECT_ERR_UNDEFINE = 102;
        public final static int VSEC_KCP_CREATE_ERR = 200;//kcp 创建失败
        public final static int VSEC_KCP_SEND_ERR = 201;//kcp 发送失败
    }

    /**
     * 竖屏对外部的回调
     */
    public interface VerticalStateCallback {
        /**
         * 当上层在指令StartRemote之后通知上层开始采集与编码
         */
        void onStartSend();

        /**
         * 将接收到的来自PC的摄像头权限设置用json封装起来，具体定义参看定义的文档
         */
        void onSetCamParam(final String cmd);

        /**
         * 通知上层向PC发送服务器码流状态信息，具体定义参看定义的文档
         */
        void onUpdateStreamInfo(final String info);

        /**
         * 通知上层切换到WIFI模式时已经链接成功
         */
        void onWifiLinkSuccess();

        /**
         * 通知上层切换到USB模式时已经链接成功
         */
        void onUsbLinkSuccess();

        /**
         * 获取上层的 发起者信息
         */
        void onPhoneInfo();

        /**
         * 通知上层停止采集与编码
         */
        void onStopSend();

        /**
         * 底层回调的错误发送给上层，包括服务器的错误以及异常
         */
        void onError(int what, int error);

        /**
         * 获取上层摄像机参数
         */
        void onGetCamParam();
    }
}
