package com.zaltatro.common.player.fxplayer.pusher;

import android.graphics.Bitmap;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;

/**
 * Stand-in for the maker's screen recorder (a virtual display drawn into GL textures), which
 * needs a real screen capture: it keeps its state and hands out no frames.
 */
public class LiveScreenRecorder {
    public interface ScreenTextureCallback {
        void videoTextureCallback(int textureId, float[] matrix, long timestamp);
    }

    private final MediaProjection projection;
    private boolean running;
    private boolean paused;
    private Bitmap pauseImage;

    public LiveScreenRecorder(MediaProjection projection, int width, int height, int dpi) {
        this.projection = projection;
    }

    public void start(ScreenTextureCallback callback, VirtualDisplay.Callback displayCallback) {
        running = projection != null;
    }

    public void pauseRecord(Bitmap image) {
        paused = true;
        pauseImage = image;
    }

    public void resumeRecord() {
        paused = false;
        pauseImage = null;
    }

    public void stop() {
        running = false;
        if (projection != null) {
            projection.stop();
        }
    }

    public boolean isRunning() {
        return running && !paused;
    }
}
