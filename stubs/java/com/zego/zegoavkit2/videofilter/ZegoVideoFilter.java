package com.zego.zegoavkit2.videofilter;

import android.graphics.SurfaceTexture;
import java.nio.ByteBuffer;

/**
 * Stand-in for the Zego live SDK (not served by Maven Central): a filter the captured frames pass through before they are encoded.
 */
public abstract class ZegoVideoFilter {
    public static final int BUFFER_TYPE_MEM = 1;
    public static final int BUFFER_TYPE_SURFACE_TEXTURE = 2;
    public static final int BUFFER_TYPE_HYBRID_MEM_GL_TEXTURE_2D = 4;
    public static final int BUFFER_TYPE_SYNC_GL_TEXTURE_2D = 16;

    /** Where the filter hands its frames back. */
    public interface Client {
        void destroy();

        void onProcessCallback(int textureId, int width, int height, long timestamp);
    }

    public abstract void allocateAndStart(Client client);

    public abstract void stopAndDeAllocate();

    public abstract int supportBufferType();

    public int dequeueInputBuffer(int blockMs, int width, int height) {
        return -1;
    }

    public ByteBuffer getInputBuffer(int index) {
        return null;
    }

    public void queueInputBuffer(int index, int width, int height, int stride, long timestamp) {
    }

    public SurfaceTexture getSurfaceTexture() {
        return null;
    }

    public void onProcessCallback(int textureId, int width, int height, long timestamp) {
    }
}
