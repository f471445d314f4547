/*
 * Feeds screen capture into LivePusher's hardware video path: each texture that LiveScreenRecorder
 * delivers goes to disponseCameraData with no image bytes. Starting a recording replaces any
 * earlier recorder. Pausing hands the recorder a bitmap and mutes pushed audio, and resuming
 * reverses both. Frames are encoded only after setRecordSource has created the hardware encoder.
 */
package com.zaltatro.common.player.fxplayer.pusher;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;

public class GameLivePusher extends LivePusher {
    private LiveScreenRecorder mScreenRecorder;
    /**
     * Receives every captured screen texture and passes it on; a null image means the encoder
     * works from the texture id and transform matrix alone.
     */
    private LiveScreenRecorder.ScreenTextureCallback screenTextureCallback = new LiveScreenRecorder.ScreenTextureCallback() {
        @Override
        public void videoTextureCallback(int textureId, float[] matrix, long timestamp) {
            disponseCameraData(textureId, matrix, timestamp, null);
        }
    };


    public GameLivePusher(Context context) {
        super(context);
    }

    public void startScreenRecord(MediaProjection mediaProjection, int width, int height, int dpi,
                                  VirtualDisplay.Callback callback) {
        // Stopping first means at most one recorder is alive, so calling startScreenRecord twice
        // releases the earlier capture before the new one begins.
        stopScreenRecord();
        mScreenRecorder = new LiveScreenRecorder(mediaProjection, width, height, dpi);
        mScreenRecorder.start(screenTextureCallback, callback);
    }

    /**
     * Audio is muted even when no recorder exists, so pause and resume still gate the pushed audio
     * on their own.
     */
    public void pauseScreenRecord(Bitmap bitmap) {
        if (mScreenRecorder != null) {
            mScreenRecorder.pauseRecord(bitmap);
        }
        /**禁掉音频数据接口*/
        muteAudioData(true);
    }

    public void resumeScreenRecord() {
        if (mScreenRecorder != null) {
            mScreenRecorder.resumeRecord();
        }
        /**开通音频数据接口*/
        muteAudioData(false);
    }

    public void stopScreenRecord() {
        if (mScreenRecorder != null) {
            mScreenRecorder.stop();
            mScreenRecorder = null;
        }
    }
}
