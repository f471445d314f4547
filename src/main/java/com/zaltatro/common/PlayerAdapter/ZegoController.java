/*
 * Adapts ZegoLiveRoomPublisher to the IFAVoiceMicController interface for live publishing. init
 * creates the publisher around the mListener adapter and initializes the SDK. setStreamInfo stores
 * the stream name, mix addresses, heartbeat config, camera facing and mix mode. loginRoom then
 * logs in, and onLoginSucceeded starts camera publishing under the stored name. Publisher events
 * reach mListener, which restarts mixing, starts or stops heartbeats and forwards results to the
 * current PlayerEventListener. Most operations do nothing while mPublisher is null, which is the
 * case before init and after onMixConfigUpdated tears the publisher down.
 */
package com.zaltatro.common.PlayerAdapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.TextureView;

import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.liveroom.entity.FaZegoStreamInfo;
import com.dorvatia.love.modul.liveroom.entity.StatusListener;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.media.inner.IFAVoiceMicController;
import com.dorvatia.love.modul.liveroom.media.inner.PlayerEventListener;
import com.zaltatro.common.player.fxplayer.pusher.ThridPusher;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.nio.ByteBuffer;
import java.util.List;

public class ZegoController implements IFAVoiceMicController {
    private final static String TAG = "ZegoController";

    /**
     * Owned publisher; it is null before init and after onMixConfigUpdated drops it, and each call
     * through it is guarded by a null check.
     */
    private ZegoLiveRoomPublisher mPublisher;
    private String streamName;
    private String heartBeatConfig;
    /**
     * Only the first address is used, as the mix target; a null or empty list skips mixing and
     * output-ID updates.
     */
    private List<String> streamAddr;
    private boolean isFrontCamera = true;

    /**
     * Passed to each startMixStream call and to setAudioConfig in setStreamInfo; it stays 0 until
     * setStreamInfo sets it.
     */
    private int mAudioMixMode = 0;

    /**
     * Set true by a loginRoom that reaches a publisher and cleared by release; onMixConfigUpdated
     * discards the publisher only while this is false.
     */
    private boolean hasStarted;
    /**
     * Set by onCameraError and not cleared anywhere in this class, so isCameaException keeps
     * returning true after a camera error.
     */
    private boolean cameraException;
    /**
     * Turns publisher events into PlayerEventListener calls; each handler reads zegoPlayerCallback
     * at event time, so after release nulls it, events only log or act on the publisher.
     */
    private ZegoLiveRoomPublisher.PublisherListener mListener = new ZegoLiveRoomPublisher.PublisherListener() {

        // Setup failures pass the user-facing network message to onStreamAdded and report a
        // zego_faile event naming the cause; both steps are skipped when no callback is set.
        @Override
        public void onInitFailed() {
            FxLogger.debug(TAG, "onZegoSDKInitFailed");
            if (zegoPlayerCallback != null) {
                zegoPlayerCallback.onStreamAdded(normalHostErrorMsg);
                EventReporter.reportEvent("zego_faile", "onZegoSDKInitFailed");
            }
        }


        // Publishing starts only here, after login, using streamName and isFrontCamera from
        // setStreamInfo; if setStreamInfo was not called first, streamName is still null.
        @Override
        public void onLoginSucceeded() {
            FxLogger.debug(TAG, "onLiveRoomLoginSuccess " + streamName);
            if (mPublisher != null) {
                mPublisher.startCameraPublish(streamName, isFrontCamera);
            }

        }

        @Override
        public void onLoginFailed() {
            FxLogger.debug(TAG, "onLiveRoomLoginFailed");
            if (zegoPlayerCallback != null) {
                zegoPlayerCallback.onStreamAdded(normalHostErrorMsg);
                EventReporter.reportEvent("zego_faile", "onLiveRoomLoginFailed");
            }
        }


        // In order: mix into the first address with the stored mode, start the heartbeat if a
        // config was given, then notify the callback.
        @Override
        public void onPublishOk() {
            FxLogger.debug(TAG, "onPushStreamSuccess");
            if (mPublisher != null && streamAddr != null && streamAddr.size() > 0) {
                mPublisher.startMixStream(streamAddr.get(0), mAudioMixMode);
                FxLogger.debug(TAG, "onPushStreamSuccess addr :" + streamAddr.get(0));
            }
            if (!TextUtils.isEmpty(heartBeatConfig) && mPublisher != null) {
                mPublisher.startHeartbeat(heartBeatConfig);
            }
            if (zegoPlayerCallback != null) {
                zegoPlayerCallback.onPushStreamSuccess();
            }
        }

        // Resets the publisher's output stream ID to the first address before passing the error
        // code and stream to onWarning.
        @Override
        public void onPublishFailed(int stateError, String stream) {
            FxLogger.debug(TAG, "onPushStreamFailed");
            if (mPublisher != null && streamAddr != null && streamAddr.size() > 0) {
                mPublisher.setOutputStreamId(streamAddr.get(0));
            }

            if (zegoPlayerCallback != null) {
                zegoPlayerCallback.onWarning(stateError, stream);
            }
        }

        // Stops the heartbeat through stopReport(false) but, unlike onDisconnected, does not
        // notify the callback.
        @Override
        public void onStreamFailed() {
            FxLogger.debug(TAG, "onTempDisconnected");
            //连接断开
            stopReport(false);
        }

        @Override
        public void onLiveStart() {
            FxLogger.debug(TAG, "onRetryPushStream");
        }

        // Restarts the heartbeat with the stored config, as onPublishOk does, then calls
        // onPublishStart.
        @Override
        public void onLiveStop() {
            FxLogger.debug(TAG, "onRetryPushStreamSuccess");
            if (!TextUtils.isEmpty(heartBeatConfig) && mPublisher != null) {
                mPublisher.startHeartbeat(heartBeatConfig);
            }
            if (zegoPlayerCallback != null) {
                zegoPlayerCallback.onPublishStart();
            }
        }

        @Override
        public void onCaptureSizeChanged(int w, int h) {
            FxLogger.debug(TAG, "onCaptureSize wide =" + w +
                    "height =" + h);
            if (zegoPlayerCallback != null) {
                zegoPlayerCallback.onStateChanged(w, h);
            }
        }


        // Handled like a login failure: network message plus a zego_faile report.
        @Override
        public void onKickedOut() {
            FxLogger.debug(TAG, "onKickOuted");
            if (zegoPlayerCallback != null) {
                zegoPlayerCallback.onStreamAdded(normalHostErrorMsg);
                EventReporter.reportEvent("zego_faile", "onKickOuted");
            }
        }

        @Override
        public void onFilterFailed() {
        }

        // Notifies the callback first, then stops the heartbeat.
        @Override
        public void onDisconnected() {
            FxLogger.debug(TAG, "onDisconnected");
            //连接断开
            if (zegoPlayerCallback != null) {
                zegoPlayerCallback.onDisconnected();
            }
            stopReport(false);
        }

        @Override
        public void onReconnected() {
            FxLogger.debug(TAG, "onReconnected");
            if (zegoPlayerCallback != null) {
                zegoPlayerCallback.onReconnected();
            }
        }

        // Any change in the room's stream set re-issues startMixStream to the first address, even
        // when the incoming array is null.
        @Override
        public void onStreamsAdded(ZegoStreamInfo[] zegoStreamInfos) {
            FxLogger.debug(TAG, "onUserAdded");
            if (mPublisher != null && streamAddr != null && streamAddr.size() > 0) {
                mPublisher.startMixStream(streamAddr.get(0), mAudioMixMode);
                FxLogger.debug(TAG, "onUserAdded stream addr :" + streamAddr.get(0));
            }

            if (null != zegoPlayerCallback) {
                if (zegoStreamInfos != null) {
                    // Builds a FaZegoStreamInfo for each index; a null entry becomes an empty
                    // object, so for [a, null] the callback gets two objects, the second with
                    // unset fields. A null array sends no callback.
                    FaZegoStreamInfo[] faZegoStreamInfos = new FaZegoStreamInfo[zegoStreamInfos.length];
                    for (int index = 0; index < zegoStreamInfos.length; index++) {
                        ZegoStreamInfo mStreamInfo = zegoStreamInfos[index];
                        FaZegoStreamInfo mFaStreamInfo = new FaZegoStreamInfo();
                        if (mStreamInfo != null) {
                            mFaStreamInfo.userID = mStreamInfo.userID;
                            mFaStreamInfo.streamID = mStreamInfo.streamID;
                            mFaStreamInfo.userName = mStreamInfo.userName;
                            mFaStreamInfo.extraInfo = mStreamInfo.extraInfo;
                        }

                        faZegoStreamInfos[index] = mFaStreamInfo;
                    }
                    zegoPlayerCallback.onStreamUpdate(faZegoStreamInfos);
                }

            }
        }

        // Same mix restart and conversion as onStreamsAdded, but the converted array goes to
        // onStreamsRemoved.
        @Override
        public void onStreamsRemoved(ZegoStreamInfo[] zegoStreamInfos) {
            FxLogger.debug(TAG, "onUserDeleted");
            if (mPublisher != null && streamAddr != null && streamAddr.size() > 0) {
                mPublisher.startMixStream(streamAddr.get(0), mAudioMixMode);
            }
            if (null != zegoPlayerCallback) {
                if (zegoStreamInfos != null) {
                    FaZegoStreamInfo[] faZegoStreamInfos = new FaZegoStreamInfo[zegoStreamInfos.length];
                    for (int index = 0; index < zegoStreamInfos.length; index++) {
                        ZegoStreamInfo mStreamInfo = zegoStreamInfos[index];
                        FaZegoStreamInfo mFaStreamInfo = new FaZegoStreamInfo();
                        if (mStreamInfo != null) {
                            mFaStreamInfo.userID = mStreamInfo.userID;
                            mFaStreamInfo.streamID = mStreamInfo.streamID;
                            mFaStreamInfo.userName = mStreamInfo.userName;
                            mFaStreamInfo.extraInfo = mStreamInfo.extraInfo;
                        }

                        faZegoStreamInfos[index] = mFaStreamInfo;
                    }
                    zegoPlayerCallback.onStreamsRemoved(faZegoStreamInfos);
                }

            }
        }

        @Override
        public void onPlayStarted(String streamID) {
            FxLogger.debug(TAG, "onPlaySuccess");
            if (zegoPlayerCallback != null) {
                zegoPlayerCallback.onRoomDisconnected(streamID);
            }
        }

        @Override
        public void onPlayFailed(String streamID) {
            FxLogger.debug(TAG, "onPlayFailed");
            if (zegoPlayerCallback != null) {
                zegoPlayerCallback.onStreamRemoved(streamID);
            }
        }

        @Override
        public void onStreamPlaying(String streamID) {
            if (zegoPlayerCallback != null) {
                zegoPlayerCallback.onRoomReconnected(streamID);
            }
        }

        @Override
        public void onPublishStarted(String streamID) {
            if (zegoPlayerCallback != null) {
                zegoPlayerCallback.onRoomMessage(streamID);
            }
        }

        @Override
        public void onPlaySizeChanged(int width, int height, String streamID) {
            FxLogger.debug(TAG, "onPlayVideoSize :w=" + width + ";h=" + height);
            if (zegoPlayerCallback != null) {
                zegoPlayerCallback.onError(width, height, streamID);
            }
        }

        @Override
        public void onMixConfigMissing() {
            FxLogger.debug(TAG, "onMixAddrError");

        }

        // If no room login happened since the last release, the SDK is uninitialized and the
        // publisher dropped. Later calls then do nothing, and isPublisherReleased returns true
        // until init builds a new publisher.
        @Override
        public void onMixConfigUpdated() {
            FxLogger.debug(TAG, "onMixStreamFinish");
            if (mPublisher != null && !hasStarted) {
                mPublisher.uninitSdk();
                mPublisher = null;
            }
        }

        // Sets cameraException before the callback check, so the flag is set even with no callback
        // registered; the user gets the camera-permission message instead of the network one.
        @Override
        public void onCameraError() {
            FxLogger.debug(TAG, "onCameraException");

            cameraException = true;
            if (zegoPlayerCallback != null) {
                zegoPlayerCallback.onStreamAdded(cameraErrorMsg);
                EventReporter.reportEvent("zego_faile", "onCameraException");
            }
        }

        @Override
        public void onMicError() {
            FxLogger.debug(TAG, "onCameraException");
        }

        @Override
        public void onPreviewStartFailed() {
            FxLogger.debug(TAG, "onPreviewFailed");
            if (zegoPlayerCallback != null) {
                zegoPlayerCallback.onStreamAdded(normalHostErrorMsg);
                EventReporter.reportEvent("zego_faile", "onPreviewFailed");
            }
        }

        @Override
        public void onTempBroken() {
            if (zegoPlayerCallback != null) {
                zegoPlayerCallback.onTempBroken();
            }
        }

        @Override
        public void onMediaSideInfo(String zegoID, ByteBuffer data, int length) {
            if (zegoPlayerCallback != null) {
                zegoPlayerCallback.onAudioData(zegoID, data, length);
            }
        }

        @Override
        public void onPublishQuality(String streamID, ZegoPublishStreamQuality zegoPublishStreamQuality) {
            if (zegoPlayerCallback != null) {
                zegoPlayerCallback.onPublishQuality(streamID, zegoPublishStreamQuality);
            }
        }
    };
    /**
     * Current event sink; set by init or setZegoPlayerCallback, cleared by release, and checked
     * for null by every handler before use.
     */
    private PlayerEventListener zegoPlayerCallback;
    /**
     * User-facing text asking to switch network and retry; sent on init, login, preview and
     * kick-out failures.
     */
    private String normalHostErrorMsg = "当前网络异常，请切换网络重试！";
    /**
     * User-facing text asking to check camera permission and restart broadcasting; sent only on
     * camera errors.
     */
    private String cameraErrorMsg = "摄像头异常，请检查是否打开相机权限后重新开播";

    /**
     * A publisher that already exists is reused, so host matters only on first creation and
     * repeated calls re-run initSdk on the same instance. The callback is stored only after
     * initSdk returns.
     */
    @Override
    public void init(PlayerEventListener callback, String appID, long userID, String token, LiveRoomHost host) {
        if (mPublisher == null) {
            mPublisher = new ZegoLiveRoomPublisher(mListener, host);
        }
        mPublisher.initSdk(appID, userID, token);
        zegoPlayerCallback = callback;
    }

    /**
     * Passing null silences all forwarded events while the publisher keeps running.
     */
    @Override
    public void setZegoPlayerCallback(PlayerEventListener callback) {
        zegoPlayerCallback = callback;
    }

    @Override
    public void pauseModule() {
        if (mPublisher != null) {
            mPublisher.pauseRoomModule();
        }
    }

    @Override
    public void resumeModule() {
        if (mPublisher != null) {
            mPublisher.resumeRoomModule();
        }
    }

    @Override
    public void setPreview(TextureView textureView, TextureView liveVideoView, TextureView liveBottomVideoView, Activity activity) {
        if (mPublisher != null) {
            mPublisher.setViews(textureView, liveVideoView, liveBottomVideoView, activity);
        }
    }

    /**
     * Uses the controller's isFrontCamera, which setStreamInfo and switchCamera keep current.
     */
    @Override
    public void startPreviewOnly(TextureView textureView) {
        if (mPublisher != null) {
            mPublisher.startPreviewWithCamera(textureView, isFrontCamera);
        }
    }

    /**
     * hasStarted is set only when a publisher exists; it is what keeps onMixConfigUpdated from
     * tearing that publisher down.
     */
    @Override
    public void loginRoom(String roomId, boolean isHost) {

        if (mPublisher != null) {
            FxLogger.debug(TAG, "kugouLogin room " + roomId);
            // 1: host, 2: audience
            mPublisher.loginRoom(roomId, isHost ? 1 : 2);
            hasStarted = true;
        }
    }

    /**
     * @param streamAddr  推流地址
     * @param streamName  推流stream name
     * @param liveAddress 心跳配置
     */
    @Override
    public void setStreamInfo(List<String> streamAddr, String streamName, String liveAddress, boolean isFrontCamera, int audioMixMode) {
        // Call before loginRoom, since the listener reads these fields when login succeeds and
        // when publish and stream events arrive. The mix mode is pushed to the publisher at once
        // only if one exists; otherwise it takes effect at the next startMixStream.
        this.streamAddr = streamAddr;
        this.streamName = streamName;
        this.heartBeatConfig = liveAddress;
        this.isFrontCamera = isFrontCamera;
        this.mAudioMixMode = audioMixMode;
        if (mPublisher != null) {
            mPublisher.setAudioConfig(audioMixMode);
        }
    }

    @Override
    public void mute(boolean isMute) {
        if (mPublisher != null) {
            mPublisher.setPaused(isMute);
        }
    }


    public void enableCamera(boolean isEnable) {
        if (mPublisher != null) {
            mPublisher.setCameraEnabled(isEnable);
        }
    }

    /**
     * Returns the publisher's result, or false when there is no publisher, so false alone does not
     * tell the two cases apart.
     */
    public boolean enableMic(boolean isEnable) {
        if (mPublisher != null) {
            return mPublisher.setMicEnabled(isEnable);
        }
        return false;
    }


    /**
     * Returns null before init and after onMixConfigUpdated discards the publisher.
     */
    public ZegoLiveRoomPublisher getPublisher() {
        return mPublisher;
    }


    /**
     * Stops publishing and the room, and releaseListener=true also calls the publisher's release.
     * mPublisher itself is kept, so isPublisherReleased still returns false and a later init
     * reuses it. hasStarted and the callback are reset either way.
     */
    @Override
    public void release(boolean releaseListener) {
        if (mPublisher != null) {
            FxLogger.debug(TAG, "release");
            mPublisher.stopPublish();
            mPublisher.stopRoom();
            if (releaseListener) {
                mPublisher.release();
            }
        }
        hasStarted = false;
        zegoPlayerCallback = null;
    }

    public boolean hasStarted() {
        return hasStarted;
    }

    /**
     * Passes isStopReport straight to stopHeartbeat; the listener calls this with false when the
     * connection drops.
     */
    public void stopReport(boolean isStopReport) {
        if (mPublisher != null) {
            mPublisher.stopHeartbeat(isStopReport);
        }
    }

    public boolean isCameaException() {
        return cameraException;
    }

    /**
     * Sends the bytes as media side data with tag 63, against 61 in sendMediaMessage; the log line
     * decodes them with the platform default charset.
     */
    @Override
    public void syncLyric(byte[] lyricData) {
        if (mPublisher != null) {
            mPublisher.sendMediaSideData(lyricData, (byte) 63);
            FxLogger.debug("ZegoController", "sendMediaSideInfo :" + new String(lyricData));
        }
    }

    public void sendMediaMessage(byte[] message) {
        if (mPublisher != null) {
            mPublisher.sendMediaSideData(message, (byte) 61);
            FxLogger.debug("ZegoController", "sendMediaSideInfo :" + new String(message));
        }
    }


    @Override
    public void setPlayManager(ThridPusher play) {
        if (mPublisher != null) {
            mPublisher.setPusher(play);
        }
    }

    /**
     * Acts only once the publisher reports being logged in. Flipping isFrontCamera keeps later
     * preview and publish calls on the new facing; before login the call is ignored and the facing
     * is unchanged.
     */
    public void switchCamera() {
        if (mPublisher != null && mPublisher.isLoggedIn()) {
            isFrontCamera = !isFrontCamera;
            mPublisher.switchCamera();
        }
    }

    @Override
    public void setVideoEffectCB(StatusListener l) {
        if (mPublisher != null) {
            mPublisher.applyFilter(l);
        }
    }

    public void enableTorch(boolean enabled) {
        if (mPublisher != null) {
            mPublisher.setTorchEnabled(enabled);
        }

    }

    public boolean isFrontCamera() {
        return isFrontCamera;
    }


    public void onFilterSelected(String filterName, float value) {
        if (mPublisher != null) {
            mPublisher.setBeautyParam(filterName, value);
        }
    }

    public void setSelfBeauty(int skinBeauty, float value) {
        if (mPublisher != null) {
            mPublisher.setFilterValue(skinBeauty, value);
        }
    }


    public void startPlayMengFaceGiftAnim(String path, int faceType) {
        if (mPublisher != null) {
            mPublisher.playFaceGiftAnim(path, faceType);
        }
    }

    @Override
    public void setZegoAudioVolume(int volume) {
        if (mPublisher != null) {
            mPublisher.setPlayVolume(volume);
        }
    }

    /**
     * True before the first init and after onMixConfigUpdated discards the publisher; release
     * alone does not make it true.
     */
    @Override
    public boolean isPublisherReleased() {
        return mPublisher == null;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        if (mPublisher != null) {
            mPublisher.setBitmap(bitmap);
        }
    }

    /**
     * Asks the publisher to flush pending streams; does nothing when no publisher exists.
     */
    public void makeUpStream() {
        if (mPublisher != null) {
            mPublisher.flushPendingStreams();
        }
    }

}
