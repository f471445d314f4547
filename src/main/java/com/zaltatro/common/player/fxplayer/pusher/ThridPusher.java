/*
 * Forwards every playback call to one FxMusicPlayer that it creates and owns, and release frees
 * that player. The listener set through setMusicListener receives the player's events. The headset
 * mode and the report stream id are only stored here and read back.
 */
package com.zaltatro.common.player.fxplayer.pusher;

import android.content.Context;

import com.zaltatro.common.player.fxplayer.player.FxPlayer;
import com.zaltatro.common.player.fxplayer.player.music.AudioExtParam;
import com.zaltatro.common.player.fxplayer.player.music.FxMusicPlayer;

/**
 * The music side of a live room whose picture goes out through a third-party publisher (Zego):
 * it plays the accompaniment a singer sings to, follows the headset (1 plugged in), and notes
 * which published stream its heartbeat reports on.
 */
public class ThridPusher {
    private final Context context;
    /**
     * Created with this object and never replaced; release() passes the release on to it.
     */
    private final FxMusicPlayer player = new FxMusicPlayer();
    private int headsetMode;
    private String reportStreamId;

    public ThridPusher(Context context) {
        this.context = context;
    }

    public void setMusicListener(FxPlayer.OnFxPlayerListener listener) {
        player.setFxPlayerListener(listener);
    }

    public void playAccompany(AudioExtParam param) {
        player.playAccompany(param);
    }

    public void startPlay() {
        player.startPlay();
    }

    public void pausePlay() {
        player.pausePlay();
    }

    public void stopPlay() {
        player.stopPlay();
    }

    public void seekTo(int ms) {
        player.seekTo(ms);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public long getPlayPositionMs() {
        return player.getPlayPositionMs();
    }

    public long getPlayDurationMs() {
        return player.getPlayDurationMs();
    }

    public void setPlayVolume(int volume) {
        player.setPlayVolume(volume);
    }

    public int getAudioTrackCount() {
        return player.getAudioTrackCount();
    }

    public void enableExtendAudioTrack(boolean enable) {
        player.enableExtendAudioTrack(enable);
    }

    /**
     * Only stored; nothing here applies the mode to the player.
     */
    public void setHeadsetMode(int mode) {
        headsetMode = mode;
    }

    public int getHeadsetMode() {
        return headsetMode;
    }

    public void startReport(String streamId) {
        reportStreamId = streamId;
    }

    /**
     * Clears the stream id, so getReportStreamId returns null until startReport runs again.
     */
    public void stopReport(boolean reverse) {
        reportStreamId = null;
    }

    public String getReportStreamId() {
        return reportStreamId;
    }

    public void release() {
        player.release();
    }
}
