package com.dorvatia.love.modul.recordvideo.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.dorvatia.love.modul.recordvideo.CameraManager;
import com.dorvatia.love.modul.recordvideo.callback.RecordCallback;

/**
 * What the recorder's view asks of the camera, in the view's terms: preview, record, a take that
 * is kept (onProgress 2) or thrown away (onStateChanged 2), photo, focus, zoom and flash.
 * Results come back through the RecordCallback.
 */
public class CameraHelper {

    private final Context context;
    private final CameraManager.CameraStateListener stateListener;
    private final RecordCallback callback;
    private boolean hasTake;

    public CameraHelper(Context context, CameraManager.CameraStateListener stateListener, RecordCallback callback) {
        this.context = context;
        this.stateListener = stateListener;
        this.callback = callback;
    }

    public void startPreview(SurfaceHolder holder, float ratio) {
        CameraManager.getInstance().doStartPreview(holder, ratio);
    }

    public void stopPreview() {
        CameraManager.getInstance().doStopPreview();
    }

    public void startRecord(Surface surface, float ratio) {
        CameraManager.getInstance().startRecord(surface, ratio);
    }

    /**
     * A take that is too short goes back to the record controls (state 1); a full one is played
     * back through onSnapshot until it is kept or thrown away.
     */
    public void stopRecord(final boolean tooShort, long duration) {
        CameraManager.getInstance().stopRecord(tooShort, new CameraManager.StopRecordCallback() {
            @Override
            public void onRecordStopped(String path, Bitmap firstFrame) {
                if (path == null) {
                    hasTake = false;
                    callback.onStateChanged(1);
                } else {
                    hasTake = true;
                    callback.onSnapshot(firstFrame, path);
                }
            }
        });
    }

    /**
     * Record again: the take is thrown away and the preview restarts.
     */
    public void startVideo(SurfaceHolder holder, float ratio) {
        if (hasTake) {
            hasTake = false;
            callback.onStateChanged(2);
        } else {
            startPreview(holder, ratio);
        }
    }

    /**
     * Keep the take: it is handed on.
     */
    public void stopVideo() {
        if (hasTake) {
            hasTake = false;
            callback.onProgress(2);
        }
    }

    public void capturePhoto(SurfaceHolder holder, float ratio) {
        CameraManager.getInstance().takePicture(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                callback.onProgress(1);
            }
        });
    }

    public void focus(float x, float y, CameraManager.FocusCallback focusCallback) {
        if (!callback.isOrientationValid(x, y)) {
            return;
        }
        CameraManager.getInstance().handleFocus(x, y, context.getResources().getDisplayMetrics().widthPixels,
            context.getResources().getDisplayMetrics().heightPixels, focusCallback);
    }

    public void zoom(float distance, int step) {
        CameraManager.getInstance().setZoom(distance, step);
    }

    public void setFlashMode(String mode) {
        CameraManager.getInstance().setFlashMode(mode);
    }
}
