/*
 * Connects an FxLivePlayer to the MediaHandle callback API. The constructor creates the player and
 * registers playerListener. That listener's four handlers turn the player's event, error, info and
 * data codes into other numbers and forward them to whichever MediaCallbacks listeners the setters
 * have stored. setDataSource converts a PlayerParam into a LiveParam, choosing hardware decoding
 * and resetting the audio-mode timer. setPlayMode 0 schedules switchToAudioOnly on the handler
 * after audioModeDelayMs; mode 1, stop, a new source or release cancel it. lock guards the timer
 * state these paths share.
 */
package com.zaltatro.common.PlayerAdapter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.dorvatia.love.modul.liveroom.entity.PlayerParam;
import com.dorvatia.love.modul.liveroom.media.PlayerFeature;
import com.dorvatia.love.modul.liveroom.media.inner.MediaCallbacks;
import com.dorvatia.love.modul.liveroom.media.inner.MediaHandle;
import com.zaltatro.common.player.fxplayer.AudioParam;
import com.zaltatro.common.player.fxplayer.hardware.HwDecodeSupport;
import com.zaltatro.common.player.fxplayer.player.FxPlayer;
import com.zaltatro.common.player.fxplayer.player.HttpProxyParam;
import com.zaltatro.common.player.fxplayer.player.RenderInfo;
import com.zaltatro.common.player.fxplayer.player.live.FxLivePlayer;
import com.zaltatro.common.player.fxplayer.player.live.LiveParam;

public class FxLivePlayerAdapter implements MediaHandle {
    private static String TAG = "FxLivePlayerAdapters";
    /**
     * Guards audioModeEnabled, audioModePending, audioModeDelayMs and the posting or removal of
     * audioModeRunnable, so scheduling and cancelling a switch each happen as one step.
     */
    private final Object lock = new Object();
    /**
     * Volatile so the delayed runnable sees the LiveParam most recently built by setDataSource.
     */
    private volatile LiveParam liveParam;
    private AudioParam audioParam;
    private FxLivePlayer player;
    private FxLivePlayer.onPlayAudioDataCallback audioDataCallback;
    private MediaCallbacks.StartCallback completeListener;
    private MediaCallbacks.ProgressCallback errorListener;
    private MediaCallbacks.SizeChangedCallback progressListener;
    private MediaCallbacks.CompletionCallback bufferingListener;
    private MediaCallbacks.ReadyCallback stateListener;
    private MediaCallbacks.ExtraCallback dataListener;
    /**
     * Both values are replaced from PlayerParam.audioModeSwitch and audioModeNeedTime by
     * toLiveParam; until a source is set, the delay is 60000 ms, one minute.
     */
    private boolean audioModeEnabled = false;
    private int audioModeDelayMs = 60000;
    /**
     * Set by a mode-0 request and cleared on cancel; switchToAudioOnly exits while it is false, so
     * a run that was already dequeued when cancelled still does nothing.
     */
    private volatile boolean audioModePending = false;
    /**
     * new Handler() binds to the calling thread's Looper, so the adapter must be constructed on a
     * thread that has one, and audioModeRunnable later runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable audioModeRunnable = new Runnable() {
        @Override
        public void run() {
            switchToAudioOnly();
        }
    };

    /**
     * Each handler checks its target listener for null, so codes that arrive before the matching
     * setter is called are dropped.
     */
    FxPlayer.OnFxPlayerListener playerListener = new FxPlayer.OnFxPlayerListener() {
        @Override
        public void onEvent(FxPlayer player, int what, int event) {
            switch (what) {
                // Code 1 makes no callback; it only sets the player's CDN block flag to 3.
                case 1:
                    if (FxLivePlayerAdapter.this.player != null) {
                        FxLivePlayerAdapter.this.player.setCDNBlockFlag(3);
                    }
                    break;
                case 5:
                    if (FxLivePlayerAdapter.this.completeListener != null) {
                        FxLivePlayerAdapter.this.completeListener.onStart(FxLivePlayerAdapter.this);
                    }
                    break;
                case 4:
                    if (FxLivePlayerAdapter.this.stateListener != null) {
                        FxLivePlayerAdapter.this.stateListener.onReady(FxLivePlayerAdapter.this);
                    }
                    break;
                case 3:
                    if (FxLivePlayerAdapter.this.bufferingListener != null) {
                        FxLivePlayerAdapter.this.bufferingListener.onCompletion();
                    }
                    break;
                // Passes what itself, which is always 2 here, and event as the two size arguments.
                case 2:
                    if (FxLivePlayerAdapter.this.progressListener != null) {
                        FxLivePlayerAdapter.this.progressListener.onSizeChanged(FxLivePlayerAdapter.this, what, event);
                    }
                    break;
                default:
                    Log.e(TAG, "onEvent:  not define event!!!");
            }
        }

        @Override
        public void onError(FxPlayer player, int what, int extra) {
            // Starts at 5, so any pair not matched below, such as what 3 with extra 1, is reported
            // as 5. For example, what 2 with extra 4 gives 11, and what 1 with extra 9999 gives 4.
            int value = 5;
            switch (what) {
                case 1:
                    if (extra == 9999 || extra == 10005) {
                        value = 4;
                    } else {
                        value = 3;
                    }
                    break;
                case 3:
                    if (extra == 2) {
                        value = 8;
                    }
                    break;
                case 2:
                    if (extra == 7) {
                        value = 10;
                    } else if (extra == 3 || extra == 4) {
                        value = 11;
                    }
                    break;
                // Both matched decoder cases call HwDecodeSupport.decodeError() before reporting
                // 20 or 21; other extras under what 4 keep 5.
                case 4:
                    if (extra == 5 || extra == 6) {
                        HwDecodeSupport.decodeError();
                        value = 20;
                    } else if (extra == 7) {
                        HwDecodeSupport.decodeError();
                        value = 21;
                    }
                    break;
                default:
                    Log.e(TAG, "onData:  not define data!!!");
                    break;
            }
            // The player's extra is passed on unchanged next to the mapped value.
            if (FxLivePlayerAdapter.this.errorListener != null && value > 0) {
                FxLivePlayerAdapter.this.errorListener.onProgress(FxLivePlayerAdapter.this, value, extra);
            }
        }

        @Override
        public void onInfo(FxPlayer player, int what, int value) {
            // Maps the info code for dataListener: for example, what 104 becomes 25, and any
            // unlisted code becomes -1 and is not forwarded.
            int data = 1;
            switch (what) {
                case 1:
                    data = 0;
                    break;
                case 2:
                    data = 1;
                    break;
                case 3:
                    data = 23;
                    break;
                case 104:
                    data = 25;
                    break;
                case 102:
                    data = 22;
                    break;
                case 100:
                    data = 16;
                    break;
                case 101:
                    data = 21;
                    break;
                case 103:
                    data = 20;
                    break;
                default:
                    Log.e(TAG, "onData:  not define data!!!");
                    data = -1;
                    break;
            }
            if (FxLivePlayerAdapter.this.dataListener != null && data >= 0) {
                FxLivePlayerAdapter.this.dataListener.onExtra(FxLivePlayerAdapter.this, data, value, null);
            }
        }

        @Override
        public void onData(FxPlayer player, int what, int value, byte data[]) {
            // -1 marks codes that are not sent through MessageParser; for example, what 3 enters
            // the parser as arg1 14.
            int streamInfo = -1;
            switch (what) {
                case 6:
                    streamInfo = 6;
                    break;
                case 7:
                    streamInfo = 7;
                    break;
                case 1:
                    streamInfo = 8;
                    break;
                case 2:
                    streamInfo = 9;
                    break;
                case 3:
                    streamInfo = 14;
                    break;
                case 4:
                    streamInfo = 15;
                    break;
                // Code 5 carries audio bytes: they go straight to audioDataCallback with
                // audioParam and skip the dataListener path.
                case 5:
                    streamInfo = -1;
                    if (audioDataCallback != null) {
                        audioDataCallback.audioDataCallback(data, audioParam);
                    }
                    break;
                default:
                    Log.e(TAG, "onData:  not define data!!!");
                    streamInfo = -1;
                    break;
            }
            if (streamInfo >= 0) {
                // Packs the mapped code, value and raw bytes into a Message. dataListener receives
                // the arg1, arg2 and obj returned by MessageParser.parseMessage, and a null result
                // drops the event.
                Message inputMessage = new Message();
                inputMessage.arg1 = streamInfo;
                inputMessage.arg2 = value;
                inputMessage.obj = data;
                Message genMessage = MessageParser.parseMessage(inputMessage);
                if (FxLivePlayerAdapter.this.dataListener != null && genMessage != null) {
                    FxLivePlayerAdapter.this.dataListener.onExtra(FxLivePlayerAdapter.this, genMessage.arg1, genMessage.arg2, genMessage.obj);
                }
            }
        }

    };

    /**
     * Fired by playerListener on player event 5; setErrorListener's callback gets onError's mapped
     * codes, and the next four setters serve events 2, 3 and 4 and the onInfo and onData paths.
     */
    public void setCompleteListener(MediaCallbacks.StartCallback startCallback) {
        this.completeListener = startCallback;
    }

    public void setErrorListener(MediaCallbacks.ProgressCallback progressCallback) {
        this.errorListener = progressCallback;
    }

    public void setProgressListener(MediaCallbacks.SizeChangedCallback progressCallback) {
        this.progressListener = progressCallback;
    }

    public void setBufferingListener(MediaCallbacks.CompletionCallback completionCallback) {
        this.bufferingListener = completionCallback;
    }

    public void setStateListener(MediaCallbacks.ReadyCallback readyCallback) {
        this.stateListener = readyCallback;
    }

    public void setDataListener(MediaCallbacks.ExtraCallback extraCallback) {
        this.dataListener = extraCallback;
    }

    // FLV streams are reopened with the audio-only flag before switching to audio mode.
    private void switchToAudioOnly() {
        // Runs on the handler after the delay; returns unless the request is still pending.
        if (!audioModePending) {
            return;
        }

        // Also returns when there is no player or getStreamPlayMode() already reports 1, so the
        // switch is not repeated.
        if (!(player != null && player.getStreamPlayMode() != 1)) {
            return;
        }

        // Only http paths containing ".flv" are reopened; any other path only gets
        // setAudioMode(true) on the current stream.
        if (liveParam != null && liveParam.path.contains("http://") && liveParam.path.contains(".flv")) {
            player.stopPlay();
            // The path is restored after the reopen, so liveParam stays as setDataSource built it
            // and a later switch appends the suffix once, not twice. For example, a path ending
            // "live.flv?k=v" is sent as "live.flv?k=v&only-audio=1".
            String playPath = liveParam.path;
            liveParam.path += "&only-audio=1";
            liveParam.onlyAudio = true;
            player.setDataSource(liveParam);
            liveParam.path = playPath;
            liveParam.onlyAudio = false;
        }
        player.setAudioMode(true);
        Log.i(TAG, "mPlayer.setAudioMode(true);");
    }

    /**
     * Mode 0 schedules the audio-only switch, 1 cancels it and calls setAudioMode(false), 2 mutes
     * and 3 unmutes; other values, or no player, do nothing.
     */
    public void setPlayMode(int playMode) {
        if (player != null) {
            switch (playMode) {
                case 1:
                    synchronized (lock) {
                        if (audioModeEnabled) {
                            // removeCallbacks drops every queued run of audioModeRunnable,
                            // including several queued by repeated mode-0 calls.
                            handler.removeCallbacks(audioModeRunnable);
                            audioModePending = false;
                        }
                        player.setAudioMode(false);
                    }
                    break;
                case 0:
                    synchronized (lock) {
                        if (audioModeEnabled) {
                            // Schedules only when the source enabled audio mode; with
                            // audioModeNeedTime 30000, the switch runs 30 s later unless cancelled
                            // first.
                            handler.postDelayed(audioModeRunnable, audioModeDelayMs);
                            audioModePending = true;
                        }
                    }
                    break;
                case 3:
                    player.setMute(false);
                    break;
                case 2:
                    player.setMute(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns a new HttpProxyParam with the same field values, or null for null input, so the
     * LiveParam does not hold the caller's object.
     */
    private HttpProxyParam copyProxyParam(HttpProxyParam src) {
        if (src != null) {
            HttpProxyParam dest = new HttpProxyParam();
            dest.proxyType = src.proxyType;
            dest.spid = src.spid;
            dest.spkey = src.spkey;
            dest.host = src.host;
            dest.phoneNub = src.phoneNub;
            dest.userAgent = src.userAgent;
            dest.imsi = src.imsi;
            dest.proxyIP = src.proxyIP;
            dest.proxyPort = src.proxyPort;

            return dest;
        }
        return null;
    }

    private LiveParam toLiveParam(PlayerParam src) {
        LiveParam dest = null;
        if (src != null) {
            dest = new LiveParam();

            dest.path = src.path;
            dest.timeout = src.timeout;

            // Hardware decoding needs the request flag and PlayerFeature support. It then also
            // needs either a forced request on a device that supports the hardware H.264 decoder,
            // or canUseHwH264Decoder() returning true. For example, a plain request where canUse
            // returns false gives software decoding.
            if (src.useHardwareDecode && PlayerFeature.isSupported() &&
                    ((src.compulsionHardwareDecode && HwDecodeSupport.supportHwH264Decoder()) || HwDecodeSupport.canUseHwH264Decoder())) {
                dest.useHardwareDecode = true;
            } else {
                dest.useHardwareDecode = false;
            }

            dest.stuckDataSwitch = src.stuckDataSwitch;
            dest.isWifi = src.isWifi;
            dest.aStuckTm = src.aStuckTm;
            dest.vStuckTm = src.vStuckTm;

            // Cache settings are copied only when a config is present; otherwise the LiveParam
            // keeps its own defaults.
            if (src.pullStreamConfig != null) {
                dest.levelCache = src.pullStreamConfig.levelCache;
                dest.initialCache = src.pullStreamConfig.initialCache;
                dest.increaseCache = src.pullStreamConfig.increaseCache;
                dest.slowRatio = src.pullStreamConfig.slowRatio;
                dest.showThreshold = src.pullStreamConfig.showThreshold;
                dest.prepareCacheSec = src.pullStreamConfig.prepareCacheSec;
                dest.stuckCacheSec = src.pullStreamConfig.stuckCacheSec;
            }
            // Each new source cancels a pending audio-only switch and takes its delay and enabled
            // flag from the new param, so a timer started for the previous stream does not act on
            // this one.
            synchronized (lock) {
                handler.removeCallbacks(audioModeRunnable);
                audioModePending = false;
                audioModeDelayMs = src.audioModeNeedTime;
                audioModeEnabled = src.audioModeSwitch;
            }
            dest.sessionId = src.sessionId;

            dest.httpProxyParam = copyProxyParam(src.httpProxyParam);

            Log.i("FxPlayer", "setPlaySource useHardwareDecode: " + dest.useHardwareDecode);
        }
        return dest;
    }

    public void setDataSource(final PlayerParam param) {
        if (this.player != null) {
            // liveParam is replaced before the player sees it, so a later switchToAudioOnly
            // reopens this source.
            liveParam = toLiveParam(param);
            this.player.setDataSource(liveParam);
        }
    }

    public void start() {
        if (this.player != null) {
            this.player.startPlay();
        }
    }

    public void stop() {
        synchronized (lock) {
            // The switch is only ever scheduled when audio mode is enabled, so cancelling under
            // the same condition covers every pending run.
            if (audioModeEnabled) {
                handler.removeCallbacks(audioModeRunnable);
                audioModePending = false;
            }
        }
        if (this.player != null) {
            this.player.stopPlay();
        }
    }

    /**
     * Maps player status 0–3 unchanged, 4 to 5 and 5 to 6; any other value, or no player, gives 0.
     * LivePlayerManager reads 3 as playing and 6 as paused.
     */
    public int getPlayStatus() {
        if (this.player != null) {
            switch (this.player.getPlayStatus()) {
                case 0:
                    return 0;
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 3:
                    return 3;
                case 4:
                    return 5;
                case 5:
                    return 6;
            }
        }
        return 0;

    }

    public void release() {
        if (handler != null) {
            // Cancels queued switch runs before the player is released.
            handler.removeCallbacks(audioModeRunnable);
        }
        if (this.player != null) {
            this.player.release();
        }
    }

    public boolean initRender(final Surface surface, final int width, final int height) {
        if (this.player != null) {
            return this.player.initNewRender(surface, width, height);
        }
        return false;
    }

    public void releaseRender() {
        if (this.player != null) {
            this.player.releaseNewRender();
        }
    }

    public int getStreamMode() {
        if (this.player != null) {
            return this.player.getStreamPlayMode();
        }
        return 0;
    }

    public void getVideoRenderInfo(RenderInfo info) {
        if (this.player != null) {
            this.player.getVideoRenderInfo(info);
        }
    }

    /**
     * Fills info through the same player call that getVideoRenderInfo uses.
     */
    public void updateRenderInfo(RenderInfo info) {
        if (this.player != null) {
            this.player.getVideoRenderInfo(info);
        }
    }

    public FxLivePlayerAdapter() {
        // Registering the listener here means each adapter owns one FxLivePlayer, and every event
        // from it reaches the handlers above.
        this.player = new FxLivePlayer();
        this.player.setFxPlayerListener(playerListener);
    }

}
