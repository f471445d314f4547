/*
 * Shares one camera across the recorder through a lazily made singleton. It prefers the front
 * camera, opens it on demand, shows its preview on a surface, and records MPEG-4 clips (H.264
 * video, AAC audio) with MediaRecorder into timestamped files under the save path. The preview,
 * recording, focus, zoom and release methods are synchronized on the instance. The usual order is
 * startCamera or doStartPreview, then startRecord and stopRecord, then releaseCamera, and failures
 * go to the ErrorListener. An accelerometer listener keeps a coarse device angle for callers.
 */
package com.dorvatia.love.modul.recordvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.dorvatia.love.modul.recordvideo.listener.ErrorListener;
import com.dorvatia.love.modul.recordvideo.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The one camera of the recorder (the front camera when there is one): opens and releases it,
 * runs the preview, records a clip with MediaRecorder into the save path, focuses and zooms.
 */
public class CameraManager {

    public interface CameraStateListener {
        void onCameraOpened();
    }

    public interface FocusCallback {
        void onFocusEnd();
    }

    public interface StopRecordCallback {
        void onRecordStopped(String path, Bitmap firstFrame);
    }

    private static CameraManager instance;

    private Camera camera;
    /**
     * -1 until open() finds a camera.
     */
    private int cameraId = -1;
    private boolean previewing;
    /**
     * Set by startCamera and setRunning, cleared by releaseCamera; within this class only
     * isRunning reads it.
     */
    private boolean running;
    /**
     * Non-null exactly while a recording is set up or running, which is what isRecording reports.
     */
    private MediaRecorder mediaRecorder;
    private String savePath;
    /**
     * Path of the current take; stopRecord reads and clears it, so a second stop reports null.
     */
    private String videoPath;
    /**
     * Video bit rate in bits per second, passed to setVideoEncodingBitRate.
     */
    private int mediaQuality = 1600000;
    /**
     * Remembered even while the camera is closed, and applied each time the preview starts if the
     * camera supports it.
     */
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    private ErrorListener errorListener;
    private int angle;
    private SensorManager sensorManager;

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.values.length < 2) {
                return;
            }
            float x = event.values[0];
            float y = event.values[1];
            // The axis with the larger gravity share wins: x 9.8 and y 0.5 give 270, y -9.8 gives
            // 180.
            if (Math.abs(x) > Math.abs(y)) {
                angle = x > 0 ? 270 : 90;
            } else {
                angle = y > 0 ? 0 : 180;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public static synchronized CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    private CameraManager() {
    }

    public void setSavePath(String path) {
        this.savePath = path;
        if (path != null) {
            new File(path).mkdirs();
        }
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setMediaQuality(int quality) {
        this.mediaQuality = quality;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isRecording() {
        return mediaRecorder != null;
    }

    public void registerSensor(Context context) {
        // The sensor service is fetched once and reused by later registrations.
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        if (sensorManager != null) {
            sensorManager.registerListener(sensorListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregisterSensor(Context context) {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    /**
     * Opens the camera (once) and tells the listener.
     */
    public synchronized void startCamera(CameraStateListener listener) {
        // Opens only when no camera is held; if open fails, the error was already reported and
        // running and the listener are left untouched.
        if (camera == null && !open()) {
            return;
        }
        running = true;
        if (listener != null) {
            listener.onCameraOpened();
        }
    }

    private boolean open() {
        int count = Camera.getNumberOfCameras();
        // Camera 0 is the fallback; the first front-facing camera replaces it.
        cameraId = count > 0 ? 0 : -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        try {
            // Camera.open throws when the camera is busy or access is refused; that is treated
            // like having no camera.
            camera = cameraId >= 0 ? Camera.open(cameraId) : null;
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            if (errorListener != null) {
                errorListener.onError();
            }
            return false;
        }
        return true;
    }

    public synchronized void openCamera(SurfaceHolder holder, float ratio) {
        doStartPreview(holder, ratio);
    }

    public synchronized void doStartPreview(SurfaceHolder holder, float ratio) {
        if (camera == null && !open()) {
            return;
        }
        // An active preview is left as it is, so new sizes or surfaces apply only after
        // doStopPreview.
        if (previewing) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = pickSize(parameters.getSupportedPreviewSizes(), ratio);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            List<String> flashModes = parameters.getSupportedFlashModes();
            if (flashModes != null && flashModes.contains(flashMode)) {
                parameters.setFlashMode(flashMode);
            }
            camera.setParameters(parameters);
            // Rotates the preview by a fixed 90 degrees, whatever the device angle.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
            if (errorListener != null) {
                errorListener.onError();
            }
        }
    }

    public synchronized void doStopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    public synchronized void releaseCamera() {
        // The recorder goes first: stopRecorder locks the camera back before it is stopped and
        // released.
        stopRecorder();
        if (camera != null) {
            doStopPreview();
            camera.release();
            camera = null;
        }
        running = false;
    }

    /**
     * The preview size closest to the view's height/width ratio (camera sizes are landscape).
     */
    public Camera.Size getPreviewSize(float ratio) {
        if (camera == null) {
            return null;
        }
        return pickSize(camera.getParameters().getSupportedPreviewSizes(), ratio);
    }

    private static Camera.Size pickSize(List<Camera.Size> sizes, float ratio) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - ratio);
            // Compares width/height with ratio and breaks ties by larger width. For ratio 1.78,
            // 1920x1080 and 1280x720 both differ by about 0.0022, and 1920x1080 wins.
            if (best == null || diff < bestDiff || (diff == bestDiff && size.width > best.width)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    public synchronized void setFlashMode(String mode) {
        flashMode = mode;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            if (modes != null && modes.contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        }
    }

    public synchronized void setZoom(float distance, int step) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) {
            return;
        }
        // Each full step of finger distance is one zoom level: distance 250 with step 100 adds 2,
        // then the result is clamped to 0..getMaxZoom().
        int zoom = parameters.getZoom() + (int) (distance / step);
        zoom = Math.max(0, Math.min(parameters.getMaxZoom(), zoom));
        parameters.setZoom(zoom);
        camera.setParameters(parameters);
    }

    public synchronized void handleFocus(float x, float y, int width, int height, final FocusCallback callback) {
        if (camera == null) {
            callback.onFocusEnd();
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getMaxNumFocusAreas() > 0 && width > 0 && height > 0) {
            // Maps view coordinates to the camera's -1000..1000 area space: x 540 in a width of
            // 1080 gives 0, the centre. The 200-wide box is clipped to that space.
            int cx = (int) (x / width * 2000 - 1000);
            int cy = (int) (y / height * 2000 - 1000);
            Rect rect = new Rect(Math.max(-1000, cx - 100), Math.max(-1000, cy - 100),
                Math.min(1000, cx + 100), Math.min(1000, cy + 100));
            List<Camera.Area> areas = new ArrayList<>();
            areas.add(new Camera.Area(rect, 800));
            parameters.setFocusAreas(areas);
            camera.setParameters(parameters);
        }
        // The callback runs once on each path: no camera, the autofocus result, or autofocus
        // throwing.
        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera cam) {
                    callback.onFocusEnd();
                }
            });
        } catch (RuntimeException e) {
            callback.onFocusEnd();
        }
    }

    /**
     * Records into a new file of the save path, showing the preview on the given surface.
     */
    public synchronized void startRecord(Surface surface, float ratio) {
        if (camera == null && !open()) {
            return;
        }
        // A second start while recording does nothing.
        if (mediaRecorder != null) {
            return;
        }
        // Without a save path the JVM temp directory is used.
        File dir = new File(savePath != null ? savePath : System.getProperty("java.io.tmpdir"));
        dir.mkdirs();
        videoPath = new File(dir, "video_" + System.currentTimeMillis() + ".mp4").getPath();
        try {
            // The camera must be unlocked before MediaRecorder can use it; stopRecorder locks it
            // again.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            // MediaRecorder requires this order: sources, then output format, then encoders, size
            // and bit rate, then output file, prepare and start.
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            Camera.Size size = getPreviewSize(ratio);
            if (size != null) {
                mediaRecorder.setVideoSize(size.width, size.height);
            }
            mediaRecorder.setVideoEncodingBitRate(mediaQuality);
            // 270 for a front camera, 90 for a back one.
            mediaRecorder.setOrientationHint(cameraId >= 0 && isFront() ? 270 : 90);
            mediaRecorder.setPreviewDisplay(surface);
            mediaRecorder.setOutputFile(videoPath);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            // Any setup failure tears the recorder down, relocks the camera and is reported as
            // onAudioPermissionDenied.
            stopRecorder();
            if (errorListener != null) {
                errorListener.onAudioPermissionDenied();
            }
        }
    }

    /**
     * Reads the facing of the camera at cameraId.
     */
    private boolean isFront() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    private void stopRecorder() {
        if (mediaRecorder != null) {
            try {
                // stop throws when nothing was recorded yet; the recorder is still released and
                // the camera locked.
                mediaRecorder.stop();
            } catch (RuntimeException ignored) {
                // stop right after start throws; the clip is dropped by the caller
            }
            mediaRecorder.release();
            mediaRecorder = null;
            if (camera != null) {
                camera.lock();
            }
        }
    }

    /**
     * Stops recording. A take that is too short is deleted and reported with a null path.
     */
    public synchronized void stopRecord(boolean tooShort, StopRecordCallback callback) {
        stopRecorder();
        String path = videoPath;
        videoPath = null;
        // A short take or no take gives the callback null for both path and frame; a short take's
        // file is deleted.
        if (tooShort || path == null) {
            if (path != null) {
                FileUtil.deleteFile(path);
            }
            callback.onRecordStopped(null, null);
            return;
        }
        // A kept take stops the preview before the thumbnail is made from the saved file.
        doStopPreview();
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        callback.onRecordStopped(path, frame);
    }

    public synchronized void takePicture(final Camera.PictureCallback callback) {
        if (camera == null || !previewing) {
            return;
        }
        camera.takePicture(null, null, callback);
        // takePicture stops the camera preview, so the flag is cleared and doStartPreview can
        // start it again.
        previewing = false;
    }

    public int getAngle() {
        return angle;
    }
}
