package com.zaltatro.common.player.fxplayer.player.live;

import android.view.Surface;

import com.zaltatro.common.player.fxplayer.AudioParam;
import com.zaltatro.common.player.fxplayer.player.FxPlayer;
import com.zaltatro.common.player.fxplayer.player.RenderInfo;

import java.net.URI;

/**
 * Stand-in for the maker's native live-stream player (see FxPlayer): it takes the stream, its
 * render surface and mode (0 video, 1 audio only) and reports as the engine would: a stream
 * address (rtmp, http or https with a host) is opened (onEvent 2), one it can't read fails
 * (onError 1); once started, rendering begins (onEvent 4) and its first frame is shown
 * (onEvent 3). Nothing is fetched, decoded or drawn.
 */
public class FxLivePlayer extends FxPlayer {

    /** PCM handed out while playing (never, here). */
    public interface onPlayAudioDataCallback {
        void audioDataCallback(byte[] data, AudioParam param);
    }

    private LiveParam param;
    private Surface surface;
    private int renderWidth;
    private int renderHeight;
    private int cdnBlockFlag;

    @Override
    protected boolean canOpen(String path) {
        try {
            URI uri = new URI(path);
            String scheme = uri.getScheme();
            return uri.getHost() != null && ("rtmp".equalsIgnoreCase(scheme)
                    || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPlaying(boolean fresh) {
        if (!fresh) {
            return;
        }
        postForSource(new Runnable() {
            @Override
            public void run() {
                listener.onEvent(FxLivePlayer.this, EVENT_RENDERING, 0);
                listener.onEvent(FxLivePlayer.this, EVENT_FIRST_FRAME, 0);
            }
        });
    }

    public void setDataSource(LiveParam param) {
        this.param = param;
        open(param == null ? null : param.path);
    }

    public LiveParam getDataSource() {
        return param;
    }

    /** 1 when the stream plays as audio only, else 0. */
    public int getStreamPlayMode() {
        return audioMode || (param != null && param.onlyAudio) ? 1 : 0;
    }

    public void setCDNBlockFlag(int flag) {
        cdnBlockFlag = flag;
    }

    public boolean initNewRender(Surface surface, int width, int height) {
        if (surface == null) {
            return false;
        }
        this.surface = surface;
        renderWidth = width;
        renderHeight = height;
        return true;
    }

    public void releaseNewRender() {
        surface = null;
    }

    public void getVideoRenderInfo(RenderInfo info) {
        if (info == null) {
            return;
        }
        info.viewWidth = renderWidth;
        info.viewHeight = renderHeight;
        info.timestampMs = System.currentTimeMillis();
    }
}
