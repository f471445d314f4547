package com.zaltatro.common.player.fxplayer.player;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the maker's native media player (its engine is a native library this build has
 * not got). It keeps the player's states and tells its listener, on the main thread, as the
 * engine would: onEvent 4 ready, 5 started, 3 completed; onError 1 (open failed, extra 10005 no
 * source). No media is decoded, played or drawn.
 */
public class FxPlayer {
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_PREPARING = 1;
    public static final int STATUS_PLAYING = 2;
    public static final int STATUS_PAUSED = 3;
    public static final int STATUS_STOPPED = 4;
    public static final int STATUS_ERROR = 5;

    public static final int EVENT_SIZE = 2;
    public static final int EVENT_COMPLETE = 3;
    public static final int EVENT_READY = 4;
    public static final int EVENT_START = 5;

    public interface OnFxPlayerListener {
        void onEvent(FxPlayer player, int what, int extra);

        void onError(FxPlayer player, int what, int extra);

        void onInfo(FxPlayer player, int what, int value);

        void onData(FxPlayer player, int what, int value, byte[] data);
    }

    protected final Handler main = new Handler(Looper.getMainLooper());
    protected OnFxPlayerListener listener;
    protected volatile int status = STATUS_IDLE;
    protected String source;
    protected boolean mute;
    protected boolean audioMode;

    public void setFxPlayerListener(OnFxPlayerListener listener) {
        this.listener = listener;
    }

    /** The handle the native pusher would mix this player's sound by. */
    public Object getNativePlayer() {
        return this;
    }

    protected void open(String path) {
        source = path;
        status = path == null || path.isEmpty() ? STATUS_ERROR : STATUS_PREPARING;
    }

    public void startPlay() {
        if (status == STATUS_ERROR || source == null) {
            status = STATUS_ERROR;
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(FxPlayer.this, 1, 10005);
                    }
                }
            });
            return;
        }
        final boolean fresh = status != STATUS_PAUSED;
        status = STATUS_PLAYING;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && status == STATUS_PLAYING) {
                    if (fresh) {
                        listener.onEvent(FxPlayer.this, EVENT_READY, 0);
                    }
                    listener.onEvent(FxPlayer.this, EVENT_START, 0);
                }
            }
        });
    }

    public void pausePlay() {
        if (status == STATUS_PLAYING) {
            status = STATUS_PAUSED;
        }
    }

    public void stopPlay() {
        if (status != STATUS_IDLE) {
            status = STATUS_STOPPED;
        }
    }

    public void release() {
        status = STATUS_IDLE;
        source = null;
        listener = null;
        main.removeCallbacksAndMessages(null);
    }

    public int getPlayStatus() {
        return status;
    }

    public boolean isPlaying() {
        return status == STATUS_PLAYING;
    }

    public boolean isPausing() {
        return status == STATUS_PAUSED;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setAudioMode(boolean audioOnly) {
        this.audioMode = audioOnly;
    }

    protected void post(Runnable r) {
        main.post(r);
    }
}
