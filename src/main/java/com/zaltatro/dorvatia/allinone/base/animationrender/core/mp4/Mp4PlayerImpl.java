/*
 * Times playback with a main-looper Handler. play reads the loop length from the movie header, and
 * start posts one loopEnd per loop. loopEnd counts loopsLeft down, reporting STATE_FINISHING
 * before the last loop and STATE_FINISH after it. pause and resume keep the unspent part of the
 * current loop in remainingMillis, so resuming finishes that loop instead of restarting it.
 */
package com.zaltatro.dorvatia.allinone.base.animationrender.core.mp4;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Plays an MP4 gift on the main thread for the length its movie header (mvhd) gives, loop by
 * loop, and reports the states. Decoding the frames needs the platform's video decoder, which
 * this build has not got: nothing is drawn into the view group.
 */
public class Mp4PlayerImpl implements Mp4Player {
    /** The resource is missing or is no movie (it should be fetched again). */
    public static final int ERROR_RESOURCE = 1;

    private final ViewGroup container;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback callback;
    private int repeatCount = 1;
    private int loopsLeft;
    private long loopMillis;
    private long remainingMillis;
    /**
     * loopStartedAt and remainingMillis describe the pending post: when it was scheduled and how
     * long its delay was. pause subtracts the time elapsed since then.
     */
    private long loopStartedAt;
    private boolean prepared;
    private boolean playing;
    private boolean paused;
    private boolean mute;
    /**
     * Set only through updateState; loopEnd reads it to decide whether to send STATE_FINISHING
     * before STATE_FINISH.
     */
    private int state;

    private final Runnable loopEnd = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            // Trace with repeat 3: start reports STATE_START. After loop one loopsLeft is 2; after
            // loop two it is 1 and STATE_FINISHING goes out; after loop three it is 0 and
            // STATE_FINISH follows.
            loopsLeft--;
            if (loopsLeft > 0) {
                if (loopsLeft == 1 && callback != null) {
                    callback.onStateChanged(STATE_FINISHING);
                }
                schedule(loopMillis);
            } else {
                playing = false;
                if (callback != null) {
                    // Sent again here unless updateState recorded STATE_FINISHING; with repeat 1,
                    // start has already sent it once.
                    if (state != STATE_FINISHING) {
                        callback.onStateChanged(STATE_FINISHING);
                    }
                    callback.onStateChanged(STATE_FINISH);
                }
            }
        }
    };

    public Mp4PlayerImpl(ViewGroup container) {
        this.container = container;
    }

    @Override
    public void play(String path, int repeat, Callback callback) {
        // Any earlier playback is cancelled first, so a new play never leaves an old loopEnd
        // pending.
        stop();
        this.callback = callback;
        setRepeatCount(repeat);
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            if (callback != null) {
                callback.onError(ERROR_RESOURCE, "no mp4 file " + path);
            }
            return;
        }
        try {
            // A zero duration is raised to 1 ms, so each loop still ends through a posted loopEnd.
            loopMillis = Math.max(1L, durationMillis(file));
        } catch (IOException e) {
            if (callback != null) {
                callback.onError(ERROR_RESOURCE, e.getMessage());
            }
            return;
        }
        prepared = true;
        start();
    }

    @Override
    public void start() {
        // Calling start while already playing does nothing. Because prepared stays true after
        // stop, a later start begins again with the full repeat count.
        if (!prepared || playing) {
            return;
        }
        playing = true;
        paused = false;
        loopsLeft = repeatCount;
        if (callback != null) {
            callback.onStateChanged(STATE_START);
            if (loopsLeft == 1) {
                callback.onStateChanged(STATE_FINISHING);
            }
        }
        schedule(loopMillis);
    }

    private void schedule(long delay) {
        loopStartedAt = SystemClock.uptimeMillis();
        remainingMillis = delay;
        handler.postDelayed(loopEnd, delay);
    }

    @Override
    public void setRepeatCount(int count) {
        repeatCount = Math.max(1, count);
    }

    @Override
    public void setMute(boolean mute) {
        this.mute = mute;
    }

    @Override
    public void stop() {
        playing = false;
        paused = false;
        handler.removeCallbacks(loopEnd);
    }

    @Override
    public void pause() {
        if (playing && !paused) {
            paused = true;
            handler.removeCallbacks(loopEnd);
            // Example: a 5000 ms loop paused 1200 ms after it was scheduled leaves 3800 ms, which
            // resume posts again.
            remainingMillis = Math.max(0, remainingMillis - (SystemClock.uptimeMillis() - loopStartedAt));
        }
    }

    @Override
    public void resume() {
        if (playing && paused) {
            paused = false;
            schedule(remainingMillis);
        }
    }

    @Override
    public void updateState(int state) {
        this.state = state;
    }

    public long getLoopMillis() {
        return loopMillis;
    }

    /** duration / timescale of the file's mvhd box. */
    static long durationMillis(File file) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            return findMvhd(f, 0, f.length());
        }
    }

    private static long findMvhd(RandomAccessFile f, long start, long end) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            f.seek(pos);
            // Box sizes are unsigned 32-bit values. A size of 1 means a 64-bit size follows the
            // type, and 0 means the box runs to the end of the range.
            long size = f.readInt() & 0xffffffffL;
            int type = f.readInt();
            long header = 8;
            if (size == 1) {
                size = f.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            // A size smaller than its header could not advance pos, so the scan stops and ends in
            // the no-mvhd error.
            if (size < header) {
                break;
            }
            if (type == 0x6d766864) { // mvhd
                int version = f.readUnsignedByte();
                f.skipBytes(3);
                long timescale;
                long duration;
                // Version 1 has 8-byte creation and modification times before the timescale, and
                // an 8-byte duration; version 0 uses 4-byte fields for all of them.
                if (version == 1) {
                    f.skipBytes(16);
                    timescale = f.readInt() & 0xffffffffL;
                    duration = f.readLong();
                } else {
                    f.skipBytes(8);
                    timescale = f.readInt() & 0xffffffffL;
                    duration = f.readInt() & 0xffffffffL;
                }
                if (timescale == 0) {
                    throw new IOException("mvhd without timescale");
                }
                // Example: timescale 600 and duration 3000 give 3000 * 1000 / 600 = 5000 ms.
                return duration * 1000 / timescale;
            }
            if (type == 0x6d6f6f76) { // moov
                // Only the moov box is searched inside; every other box is skipped whole.
                return findMvhd(f, pos + header, pos + size);
            }
            pos += size;
        }
        throw new IOException("no mvhd box");
    }
}
