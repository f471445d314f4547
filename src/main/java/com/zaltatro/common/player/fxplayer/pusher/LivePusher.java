/*
 * Drives a live push session: the Java side configures and controls a native pusher through
 * LivePusherJNI, while an optional hardware VideoEncoder turns GL textures into encoded frames
 * that are written back to the native side. setRecordSource builds the encoder, disponseCameraData
 * feeds it textures, and mEncoderCallback sends each encoded chunk to writeEncodeVideoData. Native
 * messages arrive through onPlayerMsgCallback, are posted to an EventHandler on the constructing
 * thread's looper, and reach the listener there; the AudioRecord_Inited event instead starts the
 * encoder and native audio sync. Every create, replace, start, encode and stop of mHardEncoder
 * happens under mHardEncoderLock. Two music players, accompaniment and atmosphere, are handed to
 * the native pusher at construction and released in release.
 */
package com.zaltatro.common.player.fxplayer.pusher;

import android.content.Context;
import android.opengl.EGL14;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zaltatro.common.player.fxplayer.PlayerMsgCallback;
import com.zaltatro.common.player.fxplayer.RecordParamer;
import com.zaltatro.common.player.fxplayer.hardware.UseSense;
import com.zaltatro.common.player.fxplayer.hardware.VideoEncoder;
import com.zaltatro.common.player.fxplayer.hardware.VideoEncoderCore;
import com.zaltatro.common.player.fxplayer.player.FxPlayer;
import com.zaltatro.common.player.fxplayer.player.music.AudioExtParam;
import com.zaltatro.common.player.fxplayer.player.music.FxMusicPlayer;
import com.zaltatro.common.player.fxplayer.pusher.FXAudioEffect.FXAudioEffect;

import org.json.JSONObject;

public class LivePusher implements PlayerMsgCallback, LivePusherJNI.HwEncoderInfoCallback {
    static String TAG = "LivePusher";
    private OnFxPusherListener mOnListener;
    private EventHandler mEventHandler;
    /**
     * Serialises the capture thread (encode and create) against setRecordSource, syncVideo,
     * stopRecord and release, which replace, start or stop the encoder.
     */
    private final Object mHardEncoderLock = new Object();
    private VideoEncoder mHardEncoder = null;
    private final VideoEncoderCore.onEncoderDataCallback mEncoderCallback = new VideoEncoderCore.onEncoderDataCallback() {
        @Override
        public void encoderDataCallback(byte[] data, int size, int offset, int flags, boolean isMuxer, long PTS) {
            // Arguments pass by position: offset lands in the flag parameter, flags in encodeType,
            // isMuxer in encodeOver and PTS in fps.
            writeEncodeVideoData(data, size, offset, flags, isMuxer, PTS);
        }

        @Override
        public void onError(int code) {
            // Encoder failures become Error messages, so the listener's onError sees
            // LP_MSG_Error_HardWareEncodeError with the encoder's code, on the handler thread.
            postMsg(FxLivePusherState.MSG_Type.MSG_Type_Error, FxLivePusherState.LP_MSG_Error.LP_MSG_Error_HardWareEncodeError, code, null);
        }
    };
    /**
     * Both players exist before the constructor body runs, because field initialisers run first,
     * so their native handles can be passed to the pusher there.
     */
    private FxMusicPlayer mPlayer = new FxMusicPlayer();
    private FxMusicPlayer mAtmospherePlayer = new FxMusicPlayer();
    private LivePusherJNI mLivePusherJNI = new LivePusherJNI(this);

    //Listener 定义
    public interface OnFxPusherListener {
        /**
         * All four methods run on EventHandler's looper thread; the msgType parameter receives
         * msg.arg1, the code within the category (for example LP_MSG_Error_HardWareEncodeError,
         * 5), and msgCode receives msg.arg2.
         */
        void onEvent(LivePusher pusher, int msgType, int msgCode);

        void onError(LivePusher pusher, int msgType, int msgCode);

        void onInfo(LivePusher pusher, int msgType, int msgCode);

        void onData(LivePusher pusher, int msgType, int msgCode, byte[] data);
    }

    /**
     * Dispatches posted messages by MSG_Type, reading mOnListener at handling time, so a listener
     * set after a message was posted still receives it.
     */
    private class EventHandler extends Handler {
        private LivePusher mPusher;

        private EventHandler(LivePusher livePusher, Looper looper) {
            super(looper);
            mPusher = livePusher;
        }


        @Override
        public void handleMessage(Message msg) {
            // With no listener every message except AudioRecord_Inited is dropped, so the
            // encoder start and audio sync still run.
            if (mOnListener == null && !(msg.what == FxLivePusherState.MSG_Type.MSG_Type_Event
                    && msg.arg1 == FxLivePusherState.LP_MSG_Event.LP_MSG_Event_AudioRecord_Inited)) {
                return;
            }

            switch (msg.what) {
                case FxLivePusherState.MSG_Type.MSG_Type_Event:
                    if (msg.arg1 == FxLivePusherState.LP_MSG_Event.LP_MSG_Event_AudioRecord_Inited) {
                        // Intercepted here, on the handler thread, so the hardware encoder starts
                        // only once audio recording is ready.
                        syncAudioVideo();
                    } else {
                        mOnListener.onEvent(mPusher, msg.arg1, msg.arg2);
                    }
                    break;
                case FxLivePusherState.MSG_Type.MSG_Type_Info:
                    mOnListener.onInfo(mPusher, msg.arg1, msg.arg2);
                    break;
                case FxLivePusherState.MSG_Type.MSG_Type_Error:
                    mOnListener.onError(mPusher, msg.arg1, msg.arg2);
                    break;
                case FxLivePusherState.MSG_Type.MSG_Type_Data:
                    // Only Data messages carry a payload, the byte array passed to postMsg as the
                    // message object.
                    byte[] datas = (byte[]) msg.obj;
                    mOnListener.onData(mPusher, msg.arg1, msg.arg2, datas);
                    break;
                default:
                    break;
            }
        }
    }

    public LivePusher(Context context) {
        // Wires the accompaniment and atmosphere players into the native pusher so it can reach
        // their audio.
        mLivePusherJNI.JNI_setMusicPlayer(mPlayer.getNativePlayer());
        mLivePusherJNI.JNI_setAtmospherePlayer(mAtmospherePlayer.getNativePlayer());

        Looper looper;
        // Prefers the constructing thread's looper, so listener callbacks return to that thread; a
        // thread without a looper falls back to the main thread.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            // With no handler, postMsg drops every message, including AudioRecord_Inited, so the
            // encoder is never started from here.
            mEventHandler = null;
        }
    }

    //Pusher APIs
    public void release() {
        // The encoder is stopped and cleared under the lock before the native pusher and the
        // players are released.
        synchronized (mHardEncoderLock) {
            if (mHardEncoder != null) {
                mHardEncoder.stop();
                mHardEncoder = null;
            }
        }
        if (mLivePusherJNI != null) {
            mLivePusherJNI.JNI_release();
        }
        if (mPlayer != null) {
            mPlayer.release();
        }
        if (mAtmospherePlayer != null) {
            mAtmospherePlayer.release();
        }
    }

    public void setListener(OnFxPusherListener listener) {
        mOnListener = listener;
    }

    public void setMusicListener(FxPlayer.OnFxPlayerListener listener) {
        if (mPlayer != null) {
            mPlayer.setFxPlayerListener(listener);
        }
    }

    //PlayerMsgCallback
    @Override
    public void onPlayerMsgCallback(int msgType, int msgCode, int msgExt, byte[] data) {
        // Native messages are queued rather than handled inline, so listener code runs on the
        // handler's thread, not the thread that raised the message.
        postMsg(msgType, msgCode, msgExt, data);
    }

    @Override
    public long getHwEncoderHeader(byte[] streamInfo, byte[] infoHeader) {
        // Reading the field once means the null check and the call use the same encoder even if
        // stopRecord clears the field meanwhile; without an encoder the header length is 0.
        VideoEncoder encoder = mHardEncoder;
        if (encoder != null) {
            return encoder.getFormatInfo(streamInfo, infoHeader);
        }
        return 0;
    }

    //Param Set
    public void setRecordSource(RecordParamer param) {
        // An audioEncoderMode entry in the JSON overrides mAudioEncoderType; unparsable JSON is
        // logged and leaves the type unchanged.
        if (param.reportConfig != null) {
            Log.i(TAG, "live reportConfig : " + param.reportConfig);
            try {
                JSONObject reportConfig = new JSONObject(param.reportConfig);
                if (reportConfig.has("audioEncoderMode")) {
                    param.mAudioEncoderType = reportConfig.getInt("audioEncoderMode");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, "mAudioEncoderType: " + param.mAudioEncoderType);
        // The header callback is registered before the encoder is built and stays registered even
        // if creation fails; getHwEncoderHeader then returns 0.
        if (param.useHardwareEncoder) {
            mLivePusherJNI.setmHwEncoderInfoCallback(this);

            // Any previous encoder is stopped before being replaced, so repeated calls never leave
            // two encoders running.
            synchronized (mHardEncoderLock) {
                if (mHardEncoder != null) {
                    mHardEncoder.stop();
                }
                mHardEncoder = new VideoEncoder(param.width, param.height, param.v_fps, param.v_bit_rate,
                        param.gopSize, param.profile_level, mEncoderCallback);
                // An encoder whose initialisation failed is dropped, so disponseCameraData returns
                // false and the hardware path stays off.
                if (!mHardEncoder.getInitState()) {
                    mHardEncoder = null;
                }
            }
        }
        // Runs after the JSON override so the native side sees the final audio encoder type.
        if (mLivePusherJNI != null) {
            mLivePusherJNI.JNI_setRecordSource(param);
        }
    }

    public void startRecord() {
        if (mLivePusherJNI != null) {
            mLivePusherJNI.JNI_startRecord();
        }
    }


    /**
     * Must run on a thread whose EGL context owns the texture, since the first call binds the
     * encoder to EGL14.eglGetCurrentContext(). Returns true whenever a hardware encoder exists,
     * including frames dropped or spent on creation, and false otherwise.
     */
    public boolean disponseCameraData(int textureId, float[] mtx, long timestamp, byte[] image) {
        if (mLivePusherJNI != null) {
            // Every incoming frame is counted as input before any check, so dropped frames and the
            // creation frame still raise the input count.
            mLivePusherJNI.JNI_countVideoFrame(true, false);
        }
        synchronized (mHardEncoderLock) {
            if (mHardEncoder != null) {
                if (mHardEncoder.isReady()) {
                    // When the native video queue reports full the frame is discarded, not queued,
                    // so capture never blocks on sending.
                    if (!IsVideoBufferQueueFull()) {
                        mHardEncoder.encode(textureId, mtx, timestamp, image);
                    } else {
                        Log.w(TAG, "bufferqueue full, lost frame!");
                    }
                } else {
                    // The frame that triggers creation is not encoded; below API 17 the encoder is
                    // never created, so every frame takes this branch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        mHardEncoder.create(EGL14.eglGetCurrentContext(), UseSense.SENSE_LIVE, true);
                    }
                    Log.i(TAG, "bindHardwareEncoder!!");
                }
                return true;
            }
            return false;
        }
    }

    private boolean IsVideoBufferQueueFull() {
        if (mLivePusherJNI != null) {
            return mLivePusherJNI.JNI_IsVideoBufferQueueFull();
        }
        return false;
    }

    private int writeEncodeVideoData(byte[] buffer, int writeSize, int flag, int encodeType, boolean encodeOver, long fps) {
        if (mLivePusherJNI != null) {
            // Counts one output per encoded chunk, the counterpart of the input count in
            // disponseCameraData; getEncodeAndSendFrameCount reads both.
            mLivePusherJNI.JNI_countVideoFrame(false, true);
            return mLivePusherJNI.JNI_writeEncodeVideoData(buffer, writeSize, flag, encodeType, encodeOver, fps);
        }
        return 0;
    }

    /**
     * Writes caller-supplied bytes straight to the native pusher; returns 0 without a native
     * object.
     */
    public int writeCustomData(byte[] streamInfo, int writeSize, int offset, long timestamp) {
        if (mLivePusherJNI != null) {
            return mLivePusherJNI.JNI_writeCustomData(streamInfo, writeSize, offset, timestamp);
        }
        return 0;
    }


    /**
     * Video starts before audio; if no hardware encoder exists, only the audio sync runs.
     */
    private void syncAudioVideo() {
        syncVideo();
        syncAudio();
    }

    private void syncVideo() {
        synchronized (mHardEncoderLock) {
            if (mHardEncoder != null) {
                mHardEncoder.start();
            }
        }
    }

    private void syncAudio() {
        if (mLivePusherJNI != null) {
            mLivePusherJNI.JNI_syncAudio();
        }
    }

    /**
     * Used by GameLivePusher to gate pushed audio while screen capture is paused.
     */
    protected void muteAudioData(boolean muted) {
        if (mLivePusherJNI != null) {
            mLivePusherJNI.JNI_muteAudioData(muted);
        }
    }

    public void stopRecord() {
        // Cleared first so native header requests return 0 once the encoder is gone. Unlike
        // release, the players and native pusher remain usable.
        mLivePusherJNI.setmHwEncoderInfoCallback(null);
        synchronized (mHardEncoderLock) {
            if (mHardEncoder != null) {
                mHardEncoder.stop();
                mHardEncoder = null;
            }
        }
        if (mLivePusherJNI != null) {
            mLivePusherJNI.JNI_stopRecord();
        }
    }

    public int getRecordStatus() {
        if (mLivePusherJNI != null) {
            return mLivePusherJNI.JNI_getRecordStatus();
        }
        return 0;
    }

    /**
     * Returns the native input/output frame counters, or null without a native object.
     */
    public int[] getEncodeAndSendFrameCount() {
        if (mLivePusherJNI != null) {
            return mLivePusherJNI.JNI_getEncodeAndSendFrameCount();
        }
        return null;
    }

    public void setSongPlayStatus(Object object) {
        if (mLivePusherJNI != null) {
            mLivePusherJNI.JNI_setSongPlayStatus(object);
        }
    }

    public void setHeadsetMode(int iOn) {
        if (mLivePusherJNI != null) {
            mLivePusherJNI.JNI_setHeadsetMode(iOn);
        }
    }

    public void setRecordVolume(int vol) {
        if (mLivePusherJNI != null) {
            mLivePusherJNI.JNI_setRecordVolume(vol);
        }
    }

    public void addAudioEffect(FXAudioEffect effect) {
        if (mLivePusherJNI != null) {
            mLivePusherJNI.JNI_addAudioEffect(effect);
        }
    }

    public void removeAudioEffect(FXAudioEffect effect) {
        if (mLivePusherJNI != null) {
            mLivePusherJNI.JNI_removeAudioEffect(effect);
        }
    }

    public void initGetScore(int[] datas, int total) {
        if (mLivePusherJNI != null) {
            mLivePusherJNI.JNI_initGetScore(datas, total);
        }
    }

    public int immediatelyDisplay() {
        if (mLivePusherJNI != null) {
            return mLivePusherJNI.JNI_immediatelyDisplay();
        }
        return 0;
    }

    public int getAudioScore() {
        if (mLivePusherJNI != null) {
            return mLivePusherJNI.JNI_getAudioScore();
        }
        return 0;
    }

    public void enableScoring(boolean enable) {
        if (mLivePusherJNI != null) {
            mLivePusherJNI.JNI_enableScoring(enable);
        }
    }

    public int getTureSingJudge() {
        if (mLivePusherJNI != null) {
            return mLivePusherJNI.JNI_getTureSingJudge();
        }
        return 0;
    }

    public long getTimeMachineUUID() {
        if (mLivePusherJNI != null) {
            return mLivePusherJNI.JNI_getTimeMachineUUID();
        }
        return 0;
    }

    public void setScoreStatistics(int p1, int p2, int p3, float param) {
        if (mLivePusherJNI != null) {
            mLivePusherJNI.JNI_setScoreStatistics(p1, p2, p3, param);
        }
    }

    /**
     * Accompaniment calls below go to mPlayer; only playAtmosphere and stopAtmosphere use the
     * atmosphere player.
     */
    public void playAccompany(AudioExtParam param) {
        if (mPlayer != null) {
            mPlayer.playAccompany(param);
        }
    }

    public void pausePlay() {
        if (mPlayer != null) {
            mPlayer.pausePlay();
        }
    }

    public void startPlay() {
        if (mPlayer != null) {
            mPlayer.startPlay();
        }
    }

    public void seekTo(int seekTime) {
        if (mPlayer != null) {
            mPlayer.seekTo(seekTime);
        }
    }

    public void playAtmosphere(String path) {
        if (mAtmospherePlayer != null) {
            mAtmospherePlayer.playAtmosphere(path);
        }
    }

    public void stopAtmosphere() {
        if (mAtmospherePlayer != null) {
            mAtmospherePlayer.stopAtmosphere();
        }
    }

    public long getPlayPositionMs() {
        if (mPlayer != null) {
            return mPlayer.getPlayPositionMs();
        }
        return 0;
    }

    public void setPlayVolume(int vol) {
        if (mPlayer != null) {
            mPlayer.setPlayVolume(vol);
        }
    }

    public void enableExtendAudioTrack(boolean enable) {
        if (mPlayer != null) {
            mPlayer.enableExtendAudioTrack(enable);
        }
    }

    public long getPlayDurationMs() {
        if (mPlayer != null) {
            return mPlayer.getPlayDurationMs();
        }
        return 0;
    }

    public void stopPlay() {
        if (mPlayer != null) {
            mPlayer.stopPlay();
        }
    }

    public int getAudioTrackCount() {
        if (mPlayer != null) {
            return mPlayer.getAudioTrackCount();
        }
        return 0;
    }

    public boolean isPlaying() {
        if (mPlayer != null) {
            return mPlayer.isPlaying();
        }
        return false;
    }

    public boolean isPausing() {
        if (mPlayer != null) {
            return mPlayer.isPausing();
        }
        return false;
    }

    /**
     * Messages are dropped silently when no handler exists; data, when given, becomes the message
     * object read by the Data branch.
     */
    private void postMsg(int what, int arg1, int arg2, byte[] data) {
        if (mEventHandler != null) {
            Message m = mEventHandler.obtainMessage(what, arg1, arg2, data);
            mEventHandler.sendMessage(m);
        }
    }
}
