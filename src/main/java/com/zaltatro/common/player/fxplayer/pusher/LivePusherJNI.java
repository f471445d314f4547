/*
 * Java half of the native pusher: the static block loads the native library once per class load
 * and records success in mInitState. Each instance creates its native counterpart only when that
 * load succeeded. Calls go to native through the JNI_ methods, and two Java methods serve native
 * requests in the other direction: MsgCallback forwards messages to the PlayerMsgCallback given at
 * construction, and getHwEncoderHeader asks the registered HwEncoderInfoCallback for the encoder's
 * format header. With no callback set, headers come back as 0.
 */
package com.zaltatro.common.player.fxplayer.pusher;

import com.zaltatro.common.player.fxplayer.FxLibraryLoader;
import com.zaltatro.common.player.fxplayer.PlayerMsgCallback;

public class LivePusherJNI {
    /**
     * Static, so one failed library load leaves every later instance without a native object.
     */
    private static boolean mInitState = false;
    private long mNativeContext;
    private PlayerMsgCallback mMsgCallback;
    private HwEncoderInfoCallback mHwEncoderInfoCallback;

    public interface HwEncoderInfoCallback {
        long getHwEncoderHeader(byte[] streamInfo, byte[] header);
    }

    static {
        if (FxLibraryLoader.loadLibrary()) {
            mInitState = true;
        }
    }

    public LivePusherJNI(PlayerMsgCallback callback) {
        mMsgCallback = callback;

        // When loading failed JNI_construct is skipped, and later native calls have no library
        // behind them.
        if (mInitState) {
            JNI_construct();
        }
    }

    public native void JNI_release();

    private native boolean JNI_construct();

    public native void JNI_setRecordSource(Object object);

    public native void JNI_startRecord();

    public native void JNI_countVideoFrame(boolean isInput, boolean isOutput);

    public native boolean JNI_IsVideoBufferQueueFull();

    public native int JNI_writeEncodeVideoData(byte[] buffer, int writeSize, int flag, int encodeType, boolean encodeOver, long fps);

    public native int JNI_writeCustomData(byte[] streamInfo, int writeSize, int offset, long timestamp);

    public native void JNI_syncAudio();

    public native void JNI_muteAudioData(boolean on);

    public native void JNI_stopRecord();

    public native int JNI_getRecordStatus();

    public native int[] JNI_getEncodeAndSendFrameCount();

    public native void JNI_setSongPlayStatus(Object object);

    public native void JNI_setHeadsetMode(int iOn);

    public native void JNI_setRecordVolume(int vol);

    public native void JNI_addAudioEffect(Object effect);

    public native void JNI_removeAudioEffect(Object effect);

    public native void JNI_initGetScore(int[] anbcScoreDataArray, int iFragment);

    public native int JNI_immediatelyDisplay();

    //JNI_getAudioScore 分数实时显示
    public native int JNI_getAudioScore();

    //启动录音打分开关
    public native void JNI_enableScoring(boolean bEnabling);

    //JNI_getTureSingJudge 分数跟真假唱挂钩
    public native int JNI_getTureSingJudge();

    public native long JNI_getTimeMachineUUID();

    public native void JNI_setScoreStatistics(int fc, int fabc, int fbc, float score);

    public native void JNI_setMusicPlayer(Object fxPlayer);

    public native void JNI_setAtmospherePlayer(Object fxPlayer);

    //native call back
    private void MsgCallback(int msgType, int msgCode, int msgExt, byte[] data) {
        // A null callback drops the message; LivePusher passes itself here, so messages end up on
        // its EventHandler.
        if (mMsgCallback != null) {
            mMsgCallback.onPlayerMsgCallback(msgType, msgCode, msgExt, data);
        }
    }

    /**
     * Package-private; LivePusher sets it in setRecordSource when hardware encoding is requested
     * and clears it in stopRecord.
     */
    void setmHwEncoderInfoCallback(HwEncoderInfoCallback mInfoCallback) {
        mHwEncoderInfoCallback = mInfoCallback;
    }

    /**
     * The result is the callback's value, which LivePusher takes from the encoder's getFormatInfo,
     * or 0 with no callback.
     */
    public long getHwEncoderHeader(byte[] streamInfo, byte[] infoHeader) {
        if (mHwEncoderInfoCallback != null) {
            return mHwEncoderInfoCallback.getHwEncoderHeader(streamInfo, infoHeader);
        }
        return 0;
    }

}
