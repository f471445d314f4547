package com.zaltatro.common.player.fxplayer.player;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Stand-in for the maker's native media player (its engine is a native library this build has
 * not got). It keeps the player's states (getPlayStatus: 0 idle, 1 preparing, 2 prepared,
 * 3 playing, 4 stopped, 5 paused, 6 failed) and tells its listener, on the main thread, as the
 * engine would: onEvent 2 once a source is opened (prepared) and 5 when it has played to its
 * end; onError 1 (extra 10005) when a source can't be opened. A source opens when it is a file
 * that exists here (the stream player takes stream addresses instead). No media is decoded,
 * played or drawn.
 */
public class FxPlayer {
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_PREPARING = 1;
    public static final int STATUS_PREPARED = 2;
    public static final int STATUS_PLAYING = 3;
    public static final int STATUS_STOPPED = 4;
    public static final int STATUS_PAUSED = 5;
    public static final int STATUS_ERROR = 6;

    public static final int EVENT_PREPARED = 2;
    public static final int EVENT_FIRST_FRAME = 3;
    public static final int EVENT_RENDERING = 4;
    public static final int EVENT_COMPLETE = 5;

    public static final int ERROR_OPEN = 1;
    public static final int ERROR_NO_SOURCE = 10005;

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
    /** Counts opens and stops, so an event of an earlier source is not told. */
    private int generation;

    public void setFxPlayerListener(OnFxPlayerListener listener) {
        this.listener = listener;
    }

    /** The handle the native pusher would mix this player's sound by. */
    public Object getNativePlayer() {
        return this;
    }

    /** Whether the engine can open the source. */
    protected boolean canOpen(String path) {
        return path != null && new File(path).isFile();
    }

    protected void open(String path) {
        final int gen = ++generation;
        source = path;
        final boolean ok = canOpen(path);
        status = ok ? STATUS_PREPARING : STATUS_ERROR;
        post(new Runnable() {
            @Override
            public void run() {
                if (gen != generation || listener == null) {
                    return;
                }
                if (!ok) {
                    listener.onError(FxPlayer.this, ERROR_OPEN, ERROR_NO_SOURCE);
                    return;
                }
                if (status == STATUS_PREPARING) {
                    status = STATUS_PREPARED;
                }
                listener.onEvent(FxPlayer.this, EVENT_PREPARED, 0);
            }
        });
    }

    /** Plays an opened source (or goes on after a pause); otherwise does nothing. */
    public void startPlay() {
        if (status != STATUS_PREPARING && status != STATUS_PREPARED && status != STATUS_PAUSED) {
            return;
        }
        boolean fresh = status != STATUS_PAUSED;
        status = STATUS_PLAYING;
        onPlaying(fresh);
    }

    /** Told when playing begins: fresh for a newly opened source, else after a pause. */
    protected void onPlaying(boolean fresh) {
    }

    /** Tells the listener that the source has played to its end. */
    protected void complete() {
        if (status == STATUS_PLAYING) {
            status = STATUS_STOPPED;
            if (listener != null) {
                listener.onEvent(this, EVENT_COMPLETE, 0);
            }
        }
    }

    public void pausePlay() {
        if (status == STATUS_PLAYING) {
            status = STATUS_PAUSED;
        }
    }

    public void stopPlay() {
        generation++;
        if (status != STATUS_IDLE) {
            status = STATUS_STOPPED;
        }
    }

    public void release() {
        generation++;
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

    /** Runs r on the main thread unless the source has changed or stopped by then. */
    protected void postForSource(final Runnable r) {
        final int gen = generation;
        post(new Runnable() {
            @Override
            public void run() {
                if (gen == generation && listener != null) {
                    r.run();
                }
            }
        });
    }
}
