package com.dorvatia.love.modul.recordvideo.listener;

import android.graphics.Bitmap;

/**
 * Results of the recorder: a photo, or a video's path with its first frame.
 */
public interface JCameraListener {
    void onCaptureSuccess(Bitmap bitmap);

    void onRecordSuccess(String url, Bitmap firstFrame);
}
