/*
 * Java side of a native screen-sending session: native methods start, stop and feed it video and
 * JSON data, while native code reports back through two static/instance post methods. Both post
 * methods turn a report into a Message on a handler bound at construction to the creating thread's
 * looper, or the main looper. The handler then calls the registered VerticalStateCallback on that
 * looper's thread. It picks the callback from msg.what (info, data or error) and msg.arg1 (the
 * subtype).
 */
package com.zaltatro.common.player.fxplayer.pusher.verticalscreen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * @ClassName: VerticalScreen
 */
public class VerticalScreen {

    public VerticalScreen(){
        Looper looper;
        // Callbacks run on the creating thread if it has a looper, otherwise on the main thread;
        // with neither, the handler is null and both post methods drop every message.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new VerticalScreenEventHandler(looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new VerticalScreenEventHandler(looper);
        } else {
            mEventHandler = null;
        }
        // Native setup runs only once mEventHandler has been assigned.
        vs_setup();
    }

    /**
     * 设置监听回调函数
     *
     * @param listener 回调监听
     */
    public void setListener(VerticalScreenParam.VerticalStateCallback listener) {
        // The listener is read when each message is handled, not when it is posted, so messages
        // already queued go to whichever listener is set then; null silences all callbacks.
        mListerner = listener;
    }

    //写一些列的JNI方法作为底层的接口，其中有一些没有直接在java层调用而是在cpp中的程序中调用
    public native int vs_start(int type, String address, int port);

    public native void vs_stop(int type);

    public native long vs_getCTime();

    public native void vs_setup();

    public native void vs_release();

    public native void vs_capenc(boolean v, boolean f);

    public native int vs_sendVideoData(byte[] data, int len, boolean key, long tm);

    public native int vs_sendJsonData(byte[] data, int len);

    public native boolean vs_isVideoBufferQueueFull();

    /**
     * 消息事件处理
     * what:事件
     * arg1:事件类型
     * arg2:事件描述
     *
     */
    private class VerticalScreenEventHandler extends Handler {
        static final String TAG = "VerticalScreen";

        public VerticalScreenEventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // Example: what=0, arg1=3 reaches onUsbLinkSuccess; Info subtypes not listed here are
            // ignored.
            switch (msg.what) {
                case VerticalScreenParam.VerticalScreenEvent.VerticalScreenEvent_Info:
                    if (mListerner != null) {
                        if (msg.arg1 == VerticalScreenParam.VerticalScreenInfoType.VerticalScreenInfo_StartSend) {
                            mListerner.onStartSend();
                        } else if (msg.arg1 == VerticalScreenParam.VerticalScreenInfoType.VerticalScreenInfo_StopSend) {
                            mListerner.onStopSend();
                        } else if (msg.arg1 == VerticalScreenParam.VerticalScreenInfoType.VerticalScreenInfo_PCReady) {
                            mListerner.onWifiLinkSuccess();
                        } else if (msg.arg1 == VerticalScreenParam.VerticalScreenInfoType.VerticalScreenInfo_PCConnected) {
                            mListerner.onUsbLinkSuccess();
                        } else if (msg.arg1 == VerticalScreenParam.VerticalScreenInfoType.VerticalScreenInfo_NeedPhoneInfo) {
                            mListerner.onPhoneInfo();
                        } else if (msg.arg1 == VerticalScreenParam.VerticalScreenInfoType.VerticalScreenInfo_GetCameraInfo) {
                            mListerner.onGetCamParam();
                        }
                    }
                    break;
                case VerticalScreenParam.VerticalScreenEvent.VerticalScreenEvent_Data:
                    if (msg.arg1 == VerticalScreenParam.VerticalScreenDataType.VerticalScreenData_RecordInfo) {
                        // Messages from postEventFromNative carry no obj, so a Data event sent
                        // that way fails this check and is dropped.
                        if (msg.obj instanceof byte[]) {
                            // Bytes are decoded with the platform default charset.
                            String data = new String((byte[]) msg.obj);
                            if (mListerner != null) {
                                mListerner.onUpdateStreamInfo(data);
                            }
                        }
                    } else if (msg.arg1 == VerticalScreenParam.VerticalScreenDataType.VerticalScreenInfo_SetCameraInfo) {
                        if (msg.obj instanceof byte[]) {
                            String data = new String((byte[]) msg.obj);
                            if (mListerner != null) {
                                mListerner.onSetCamParam(data);
                            }
                        }
                    }
                    break;
                case VerticalScreenParam.VerticalScreenEvent.VerticalScreenEvent_Error:
                    if (mListerner != null) {
                        // arg1 and arg2 are forwarded as they are, as onError's two codes.
                        mListerner.onError(msg.arg1, msg.arg2);
                    }
                    break;


            }
        }
    }

    private VerticalScreenEventHandler mEventHandler;
    private long mNativeContext;
    private VerticalScreenParam.VerticalStateCallback mListerner;
    private static final String TAG = "VerticalScreen";

    public long getHardwareFormatInfo(byte[] info,byte[] headInfo){return 0;}

    /**
     * 底层的回调接口，负责将消息传递给handler处理
     *
     * @param obj  对象的引用
     * @param what 事件类型，具体定义在VerticalScreenParam中的VerticalScreenEvent
     * @param arg1 事件的描述
     * @param arg2 异常的描述
     * @param data 附带的数据
     */
    private static void postDataFromNative(Object obj, int what, int arg1, int arg2, byte[] data) {
        // Native code passes the owning instance as obj; any other type throws ClassCastException
        // here.
        VerticalScreen verScreen = (VerticalScreen) obj;
        if (verScreen == null) {
            return;
        }
        if (verScreen.mEventHandler != null) {
            // data becomes msg.obj, which the Data branch of handleMessage needs.
            Message m = verScreen.mEventHandler.obtainMessage(what, arg1, arg2, data);
            verScreen.mEventHandler.sendMessage(m);
        }
    }
    //错误的通知和stat信息的通知用该回调
    private void postEventFromNative(int what, int arg1, int arg2) {
        // No payload is attached, so this path suits Info and Error events.
        if (mEventHandler != null) {
            Message m = mEventHandler.obtainMessage(what, arg1, arg2);
            mEventHandler.sendMessage(m);
        }
    }
}
