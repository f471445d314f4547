/*
 * Implements PlayerApi by forwarding each call to a LivePlayerManager created from the given
 * Context. Each method checks the manager for null and otherwise returns false, null or 0.
 * setLogTag does nothing, and setSizeChangedListener is routed to the manager's
 * setProgressListener.
 */
package com.zaltatro.common.PlayerAdapter;

import android.content.Context;
import android.view.Surface;

import com.dorvatia.love.modul.liveroom.entity.BindingSurface;
import com.dorvatia.love.modul.liveroom.entity.PlayerParam;
import com.dorvatia.love.modul.liveroom.media.inner.MediaCallbacks;
import com.zaltatro.common.player.fxplayer.player.RenderInfo;

public class LivePlayerAdapter implements PlayerApi {
    private LivePlayerManager player;

    public LivePlayerAdapter(Context context) {
        player = new LivePlayerManager(context);
    }

    @Override
    public void setLogTag(String tag) {

    }

    @Override
    public boolean isPlaying() {
        // True only when the manager reports playback status 3.
        return (player != null && player.isPlaying());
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

    /**
     * The manager passes on only modes 0 to 3 and ignores the rest.
     */
    @Override
    public void setPlayMode(int playMode) {
        if (player != null) {
            player.setPlayMode(playMode);
        }
    }

    @Override
    public void setTimeout(int timeout) {
        // Stored by the manager and written into the next PlayerParam, so it affects the next
        // setDataSource, not the current stream.
        if (player != null)
            player.setTimeout(timeout);
    }

    @Override
    public void setStuckTimeouts(int aStuckTm, int vStuckTm) {
        if (player != null)
            player.setStuckTimeouts(aStuckTm, vStuckTm);
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void setFrameResortParam(FrameResortParam param) {
        if (player != null) {
            player.setFrameResortParam(param);
        }
    }

    @Override
    public void setReserved(int value) {
        if (player != null) {
            player.setReserved(value);
        }
    }

    @Override
    public void setCompleteListener(MediaCallbacks.StartCallback startCallback) {
        if (player != null) {
            player.setCompleteListener(startCallback);
        }
    }

    @Override
    public void setErrorListener(MediaCallbacks.ProgressCallback progressCallback) {
        if (player != null) {
            player.setErrorListener(progressCallback);
        }
    }

    @Override
    public void setSizeChangedListener(MediaCallbacks.SizeChangedCallback progressCallback) {
        if (player != null) {
            player.setProgressListener(progressCallback);
        }
    }

    @Override
    public void setBufferingListener(MediaCallbacks.CompletionCallback completionCallback) {
        if (player != null) {
            player.setBufferingListener(completionCallback);
        }
    }

    @Override
    public void setStateListener(MediaCallbacks.ReadyCallback readyCallback) {
        if (player != null) {
            player.setStateListener(readyCallback);
        }
    }

    @Override
    public void setDataListener(MediaCallbacks.ExtraCallback extraCallback) {
        if (player != null) {
            player.setDataListener(extraCallback);
        }
    }

    @Override
    public void setDataSource(final PlayerParam param) {
        if (player != null) {
            player.setDataSource(param);
        }
    }

    @Override
    public void releaseRender() {
        if (player != null) {
            player.releaseRender();
        }
    }

    @Override
    public boolean initRender(Surface surface, int width, int height) {
        return (player != null && player.initRender(surface, width, height));
    }

    @Override
    public boolean isPaused() {
        if (player != null) {
            return player.isPaused();
        } else {
            return false;
        }
    }

    @Override
    public BindingSurface getBindingSurface() {
        if (player != null) {
            return player.getBindingSurface();
        }
        return null;
    }

    @Override
    public void getVideoRenderInfo(RenderInfo info) {
        if (player != null) {
            player.getVideoRenderInfo(info);
        }
    }

    @Override
    public void updateRenderInfo(RenderInfo info) {
        if (player != null) {
            player.updateRenderInfo(info);
        }
    }

    @Override
    public int getStreamMode() {
        if (player != null) {
            return player.getStreamMode();
        }

        return 0;
    }

}
