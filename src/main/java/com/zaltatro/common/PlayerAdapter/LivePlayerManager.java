/*
 * Owns one FxLivePlayerAdapter. The constructor loads the native player library and creates the
 * adapter only if loading succeeded; otherwise each later adapter call is skipped and queries
 * return false, 0 or null. It stores timeout and stuck-timeout settings and stamps them into each
 * PlayerParam in setDataSource. It filters play modes to 0–3, turns adapter status codes into
 * isPlaying and isPaused, and remembers the surface of a successful initRender.
 */
package com.zaltatro.common.PlayerAdapter;

import android.content.Context;
import android.view.Surface;

import com.dorvatia.love.modul.liveroom.entity.BindingSurface;
import com.dorvatia.love.modul.liveroom.entity.PlayerParam;
import com.dorvatia.love.modul.liveroom.entity.PullStreamConfig;
import com.dorvatia.love.modul.liveroom.media.inner.MediaCallbacks;
import com.zaltatro.common.player.fxplayer.FxLibraryLoader;
import com.zaltatro.common.player.fxplayer.player.RenderInfo;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

public class LivePlayerManager implements MediaCallbacks {

    private FxLivePlayerAdapter adapter = null;
    private boolean libraryLoaded = false;
    private Object playerLock = new Object();
    private Object renderLock = new Object();
    private Object cachedState;
    private BindingSurface bindingSurface;
    private boolean renderActive;
    /**
     * These defaults stay until the setters change them; setDataSource copies them into each
     * PlayerParam, so a change applies from the next source on.
     */
    private int timeout = 2;
    private int aStuckTimeout = 150;
    private int vStuckTimeout = 300;

    public void setTimeout(int sec) {
        timeout = sec;
    }

    public void setStuckTimeouts(int aStuckTm, int vStuckTm) {
        aStuckTimeout = aStuckTm;
        vStuckTimeout = vStuckTm;
    }

    public LivePlayerManager(Context context) {
        libraryLoaded = FxLibraryLoader.loadLibrary();
        if (libraryLoaded) {
            // renderLock is held so creation cannot overlap release; if loading failed, adapter
            // stays null.
            synchronized (renderLock) {
                adapter = new FxLivePlayerAdapter();
            }
        }
    }

    public void setCompleteListener(MediaCallbacks.StartCallback startCallback) {
        if (adapter != null) {
            adapter.setCompleteListener(startCallback);
        }
    }

    public void setErrorListener(MediaCallbacks.ProgressCallback progressCallback) {
        if (adapter != null) {
            adapter.setErrorListener(progressCallback);
        }
    }

    public void setProgressListener(MediaCallbacks.SizeChangedCallback progressCallback) {
        if (adapter != null) {
            adapter.setProgressListener(progressCallback);
        }
    }

    public void setBufferingListener(MediaCallbacks.CompletionCallback completionCallback) {
        if (adapter != null) {
            adapter.setBufferingListener(completionCallback);
        }
    }

    public void setStateListener(MediaCallbacks.ReadyCallback readyCallback) {
        if (adapter != null) {
            adapter.setStateListener(readyCallback);
        }
    }

    public void setDataListener(MediaCallbacks.ExtraCallback extraCallback) {
        if (adapter != null) {
            adapter.setDataListener(extraCallback);
        }
    }

    public void setPlayMode(int playMode) {
        if (adapter != null) {

            // Values outside 0 to 3 are dropped here before reaching the adapter.
            switch (playMode) {
                case 0:
                case 1:
                case 2:
                case 3:
                    adapter.setPlayMode(playMode);
                    break;
                default:
                    break;
            }
        }
    }

    public void setDataSource(final PlayerParam param) {
        // Replaces any pullStreamConfig the caller set with a new default one and overwrites the
        // caller's timeout fields. This runs before the adapter check, so a null param throws even
        // without an adapter.
        param.pullStreamConfig = new PullStreamConfig();
        param.timeout = timeout;
        param.aStuckTm = aStuckTimeout;
        param.vStuckTm = vStuckTimeout;
        if (adapter != null) {
            adapter.setDataSource(param);
        }
    }

    public void start() {
        if (adapter != null) {
            adapter.start();
        }
    }

    public void stop() {
        if (adapter != null) {
            adapter.stop();
        }
        // Clears the render and cached state even when no adapter exists.
        renderActive = false;
        cachedState = null;
    }

    public boolean isPlaying() {
        // Status 3 from getPlayStatus means playing; 6, which the adapter returns for player
        // status 5, means paused.
        return (adapter != null && 3 == adapter.getPlayStatus());
    }

    public boolean isPaused() {
        return (adapter != null && 6 == adapter.getPlayStatus());
    }

    public void release() {
        synchronized (renderLock) {
            if (adapter != null) {
                adapter.release();
            }
        }
    }

    public boolean initRender(final Surface surface, final int width, final int height) {
        if (adapter != null) {
            boolean ret = adapter.initRender(surface, width, height);
            // The surface and size are kept only on success, so getBindingSurface stays null after
            // a failed first init.
            if (ret) {
                this.bindingSurface = new BindingSurface(surface, width, height);
            } else {
                FxLogger.error("KugouPlayer", "渲染初始化失败");
            }
            return ret;
        }

        return false;
    }

    public BindingSurface getBindingSurface() {
        return this.bindingSurface;
    }

    public void releaseRender() {
        if (adapter != null) {
            adapter.releaseRender();
            // Forgets the surface recorded by initRender so getBindingSurface returns null.
            this.bindingSurface = null;
        }
    }

    public int getStreamMode() {
        if (adapter != null) {
            return adapter.getStreamMode();
        }

        return 0;
    }

    public void setFrameResortParam(FrameResortParam param) {
        if (adapter != null) {
            // Only logs; the parameter is not passed on.
            FxLogger.info("LivePlayerManager", "new player don't need setRenderParam");
        }
    }

    public void setReserved(int value) {

    }

    public void getVideoRenderInfo(RenderInfo info) {
        if (adapter != null) {
            adapter.getVideoRenderInfo(info);
        }
    }

    public void updateRenderInfo(RenderInfo info) {
        if (adapter != null) {
            // The adapter fills info from the same player query as getVideoRenderInfo.
            adapter.updateRenderInfo(info);
        }
    }
}
