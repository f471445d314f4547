package com.zaltatro.common.player.fxplayer.hardware;

import android.opengl.EGLContext;

/**
 * Stand-in for the maker's hardware H.264 encoder (MediaCodec fed from GL textures), which this
 * build cannot run: it is never ready, so callers fall back to not encoding.
 */
public class VideoEncoder {
    private final VideoEncoderCore.onEncoderDataCallback callback;
    private boolean created;

    public VideoEncoder(int width, int height, int fps, int bitrate, int gop, int profile,
                        VideoEncoderCore.onEncoderDataCallback callback) {
        this.callback = callback;
    }

    /** Whether the encoder could be set up (no hardware encoder here). */
    public boolean getInitState() {
        return false;
    }

    public boolean create(EGLContext shared, int sense, boolean async) {
        created = false;
        if (callback != null) {
            callback.onError(-1);
        }
        return false;
    }

    public boolean isReady() {
        return created;
    }

    public void start() {
    }

    public void stop() {
        created = false;
    }

    public void encode(int textureId, float[] matrix, long timestamp, byte[] image) {
    }

    public long getFormatInfo(byte[] streamInfo, byte[] header) {
        return 0;
    }
}
