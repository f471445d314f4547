/*
 * Wraps one PlayerApi, built as a LivePlayerAdapter on the application object, and exposes it
 * through the BasePlayer methods plus a few extra setters. Every method forwards to that player
 * only when the field is non-null; otherwise it does nothing or returns a neutral value of false,
 * null or 0. Each callback setter registers its MediaCallbacks type through one of the adapter's
 * listener setters. Besides the player, the class keeps one piece of state, the surfaceAttached
 * flag, which follows the render surface from attachSurface to releaseRender.
 */
package com.dorvatia.love.modul.liveroom.media;

import android.content.Context;
import android.view.Surface;

import com.dorvatia.love.CPApplication;
import com.dorvatia.love.modul.liveroom.entity.BindingSurface;
import com.dorvatia.love.modul.liveroom.entity.PlayerParam;
import com.dorvatia.love.modul.liveroom.media.inner.MediaCallbacks;
import com.zaltatro.common.PlayerAdapter.FrameResortParam;
import com.zaltatro.common.PlayerAdapter.LivePlayerAdapter;
import com.zaltatro.common.PlayerAdapter.PlayerApi;
import com.zaltatro.common.player.fxplayer.player.RenderInfo;

public class RoomMediaPlayer extends BasePlayer {
    /**
     * Created once in the constructor and never replaced in this class; release() calls
     * player.release() without clearing this reference.
     */
    private PlayerApi player;
    /**
     * True only after initRender accepted a surface; attachSurface sets it from that result and
     * releaseRender clears it.
     */
    private boolean surfaceAttached;

    /**
     * The player is built from CPApplication.getApplication(), and then the BasePlayer state is
     * set to 0 through super.setState.
     */
    public RoomMediaPlayer(Context context, boolean autoQuitOnDetach) {
        player = new LivePlayerAdapter(CPApplication.getApplication());
        super.setState(0);
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void setPlayMode(int playMode) {
        if (player != null) {
            player.setPlayMode(playMode);
        }
    }

    public void setTimeout(int timeout) {
        if (player != null) {
            player.setTimeout(timeout);
        }
    }

    public void setStuckTimeouts(int warningTimeout, int severeTimeout) {
        if (player != null) {
            player.setStuckTimeouts(warningTimeout, severeTimeout);
        }
    }

    @Override
    public void setLogTag(String tag) {
        if (player != null) {
            player.setLogTag(tag);
        }
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
        }
    }

    public void setFrameResortParam(FrameResortParam frameResortParam) {
        if (player != null) {
            player.setFrameResortParam(frameResortParam);
        }
    }

    @Override
    public void setStartCallback(final MediaCallbacks.StartCallback callback) {
        if (player != null) {
            player.setCompleteListener(callback);
        }
    }

    @Override
    public void setProgressCallback(final MediaCallbacks.ProgressCallback callback) {
        if (player != null) {
            player.setErrorListener(callback);
        }
    }

    @Override
    public void setSizeChangedCallback(final MediaCallbacks.SizeChangedCallback callback) {
        if (player != null) {
            player.setSizeChangedListener(callback);
        }
    }

    @Override
    public void setCompletionCallback(final MediaCallbacks.CompletionCallback callback) {
        if (player != null) {
            player.setBufferingListener(callback);
        }
    }

    @Override
    public void setReadyCallback(final MediaCallbacks.ReadyCallback callback) {
        if (player != null) {
            player.setStateListener(callback);
        }
    }

    @Override
    public void setExtraCallback(final MediaCallbacks.ExtraCallback callback) {
        if (player != null) {
            player.setDataListener(callback);
        }
    }

    /**
     * Hands the PlayerParam straight to the adapter; nothing is stored here.
     */
    public void setDataSource(PlayerParam param) {
        if (player != null) {
            player.setDataSource(param);
        }
    }

    @Override
    public void releaseRender() {
        if (player != null) {
            // The flag is cleared only inside the null check, so with no player it keeps its last
            // value.
            player.releaseRender();
            surfaceAttached = false;
        }
    }

    @Override
    public boolean attachSurface(Surface renderSurface, int initWidth, int initHeight) {
        // A null player short-circuits to false, so initRender is never called and the flag reads
        // false; otherwise the flag takes initRender's result, and that same value is returned.
        surfaceAttached = (player != null && player.initRender(renderSurface, initWidth, initHeight));
        return surfaceAttached;
    }

    @Override
    public boolean isPaused() {
        if (player != null)
            return player.isPaused();
        return false;
    }

    @Override
    public BindingSurface getBindingSurface() {
        if (player != null)
            return player.getBindingSurface();
        return null;
    }

    /**
     * Returns nothing; the caller's RenderInfo is handed to the adapter, so any values come back
     * through that object.
     */
    public void getVideoRenderInfo(RenderInfo renderInfo) {
        if (player != null) {
            player.getVideoRenderInfo(renderInfo);
        }
    }

    public void updateRenderInfo(RenderInfo renderInfo) {
        if (player != null) {
            player.updateRenderInfo(renderInfo);
        }
    }

    @Override
    public void setReserved(int reserved) {
        if (player != null) {
            player.setReserved(reserved);
        }
    }

    /**
     * Falls back to 0 when there is no player.
     */
    public int getStreamMode() {
        return player != null ? player.getStreamMode() : 0;
    }

}
