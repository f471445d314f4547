package com.zaltatro.common.player.fxplayer.player.music;

import android.os.SystemClock;

import com.zaltatro.common.player.fxplayer.player.FxPlayer;

import java.io.File;

/**
 * Stand-in for the maker's native music player (see FxPlayer): it plays an accompaniment or
 * atmosphere file on a clock: it is opened (onEvent 2), played when told to, and position,
 * seek, pause and the end (onEvent 5) behave; the length is taken from the file's size at the
 * accompaniment's bit rate (128 kbps). No sound is made.
 */
public class FxMusicPlayer extends FxPlayer {
    private static final long BYTES_PER_SECOND = 128 * 1000 / 8;

    private long durationMs;
    private long positionMs;
    private long startedAt;
    private int volume = 100;
    private int trackCount = 1;
    private boolean extendTrack;
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            if (status == STATUS_PLAYING) {
                positionMs = durationMs;
                complete();
            }
        }
    };

    public void playAccompany(AudioExtParam param) {
        stopPlay();
        String path = param == null ? null : param.path;
        File f = path == null ? null : new File(path);
        if (f != null && f.isFile()) {
            durationMs = Math.max(1000L, f.length() * 1000L / BYTES_PER_SECOND);
            trackCount = param.playType == AudioExtParam.MPT_Vip ? 2 : 1;
        }
        positionMs = 0;
        open(path);
    }

    public void playAtmosphere(String path) {
        AudioExtParam p = new AudioExtParam();
        p.path = path;
        p.playType = AudioExtParam.MPT_Atmosphere;
        playAccompany(p);
        startPlay();
    }

    public void stopAtmosphere() {
        stopPlay();
    }

    @Override
    protected void onPlaying(boolean fresh) {
        startedAt = SystemClock.uptimeMillis();
        main.removeCallbacks(end);
        main.postDelayed(end, durationMs - positionMs);
    }

    @Override
    public void pausePlay() {
        if (status == STATUS_PLAYING) {
            positionMs = getPlayPositionMs();
            main.removeCallbacks(end);
        }
        super.pausePlay();
    }

    @Override
    public void stopPlay() {
        main.removeCallbacks(end);
        super.stopPlay();
    }

    public void seekTo(int ms) {
        positionMs = Math.max(0, Math.min(durationMs, ms));
        if (status == STATUS_PLAYING) {
            startedAt = SystemClock.uptimeMillis();
            main.removeCallbacks(end);
            main.postDelayed(end, durationMs - positionMs);
        }
    }

    public long getPlayPositionMs() {
        if (status == STATUS_PLAYING) {
            return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - startedAt);
        }
        return positionMs;
    }

    public long getPlayDurationMs() {
        return durationMs;
    }

    public void setPlayVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
    }

    public int getPlayVolume() {
        return volume;
    }

    public int getAudioTrackCount() {
        return trackCount;
    }

    public void enableExtendAudioTrack(boolean enable) {
        extendTrack = enable && trackCount > 1;
    }
}
