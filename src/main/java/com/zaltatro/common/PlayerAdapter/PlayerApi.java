/*
 * Declares the player operations that LivePlayerAdapter forwards to LivePlayerManager: lifecycle,
 * play modes, timeouts, listener registration, data source and render setup. In that
 * implementation, events that arrive before a listener is set are dropped.
 */
package com.zaltatro.common.PlayerAdapter;

import android.view.Surface;

import com.dorvatia.love.modul.liveroom.entity.BindingSurface;
import com.dorvatia.love.modul.liveroom.entity.PlayerParam;
import com.dorvatia.love.modul.liveroom.media.inner.MediaCallbacks;
import com.zaltatro.common.player.fxplayer.player.RenderInfo;

public interface PlayerApi {
    void setLogTag(String tag);

    boolean isPlaying();

    void stop();

    void start();

    /**
     * In the implementation, 0 schedules an audio-only switch, 1 cancels it, 2 mutes and 3
     * unmutes.
     */
    void setPlayMode(int playMode);

    /**
     * Takes effect at the next setDataSource, where it is written into the PlayerParam.
     */
    void setTimeout(int timeout);

    void setStuckTimeouts(int aStuckTm, int vStuckTm);

    void release();

    void setFrameResortParam(FrameResortParam param);

    void setReserved(int value);

    void setCompleteListener(MediaCallbacks.StartCallback startCallback);

    void setErrorListener(MediaCallbacks.ProgressCallback progressCallback);

    void setSizeChangedListener(MediaCallbacks.SizeChangedCallback progressCallback);

    void setBufferingListener(MediaCallbacks.CompletionCallback completionCallback);

    void setStateListener(MediaCallbacks.ReadyCallback readyCallback);

    void setDataListener(MediaCallbacks.ExtraCallback extraCallback);

    void setDataSource(PlayerParam param);

    void releaseRender();

    /**
     * Returns false when the render could not be set up; only a true result makes
     * getBindingSurface return the surface.
     */
    boolean initRender(Surface surface, int width, int height);

    boolean isPaused();

    BindingSurface getBindingSurface();

    void getVideoRenderInfo(RenderInfo info);

    void updateRenderInfo(RenderInfo info);

    int getStreamMode();

}
