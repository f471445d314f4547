/*
 * Hosts a camera preview for short video recording, with photo capture, a countdown with tip text,
 * and in-place playback of the recorded clip. A SurfaceHolder callback on the inflated VideoView
 * starts the camera on an IO task when the surface appears and releases it when the surface goes
 * away, while onResume and onPause drive preview, sensors and the tip animation. User actions
 * arrive through CaptureLayout listeners and are passed to CameraHelper. Results come back through
 * onSnapshot, onProgress and onStateChanged, which switch the VideoView between live preview and
 * MediaPlayer playback. The aspect ratio fixed in onMeasure and the height computed in
 * onCameraOpened are reused by each later start of preview or recording.
 */
package com.dorvatia.love.modul.recordvideo;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.modul.recordvideo.listener.CaptureButtonListener;
import com.dorvatia.love.modul.recordvideo.listener.CaptureListener;
import com.dorvatia.love.modul.recordvideo.listener.ErrorListener;
import com.dorvatia.love.modul.recordvideo.listener.JCameraListener;
import com.dorvatia.love.modul.recordvideo.listener.TypeListener;
import com.dorvatia.love.modul.recordvideo.camera.CameraHelper;
import com.dorvatia.love.modul.recordvideo.callback.RecordCallback;
import com.dorvatia.love.modul.recordvideo.util.FileUtil;
import com.zaltatro.common.utils.DensityUtil;
import com.zaltatro.dorvatia.core.common.http.multitask.facade.TaskFacade;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import java.io.IOException;

/**
 * Acts as surface callback, camera state listener and record callback at once; the same instance
 * is passed to CameraHelper and CameraManager.
 */
public class JCameraView extends FrameLayout implements SurfaceHolder.Callback,
        CameraManager.CameraStateListener, RecordCallback {
    /**
     * Local flash choices that applyFlashMode maps to Camera.Parameters strings; any other value
     * leaves the flash untouched.
     */
    private static final int FLASH_MODE_AUTO = 33;
    private static final int FLASH_MODE_ON = 34;
    private static final int FLASH_MODE_OFF = 35;

    private CaptureButtonListener leftClickListener;
    private CaptureButtonListener rightClickListener;

    private int flashMode = FLASH_MODE_OFF;

    private Context context;
    private VideoView videoView;
    private ImageView photoImage;
    private TextView recordTipText;
    private TextView recordTimeText;
    private CaptureLayout captureLayout;
    private FoucsView focusView;
    private String savedPath;
    private JCameraListener jCameraListener;
    private MediaPlayer mediaPlayer;
    /**
     * Bumped by every releaseMediaPlayer call. An onSnapshot task records it when queued and
     * returns early if it has changed, so a release before the task runs cancels the pending
     * playback setup.
     */
    private volatile int playerGeneration;
    private Bitmap photoBitmap;
    private ConstraintLayout guideLayout;
    private ObjectAnimator recordTipAnimator;
    private CameraHelper cameraHelper;
    private int screenWidth;
    private Bitmap firstFrame;
    private ErrorListener errorListener;

    /**
     * Height-to-width ratio of the VideoView, 0 until measured; passed to every helper call that
     * starts preview, recording or capture.
     */
    private float previewRatio = 0f;
    private int captureButtonSize = 0;
    private int sideButtonSize = 0;
    private int switchIconRes = 0;
    private int leftIconRes = 0;
    private int rightIconRes = 0;
    private int maxDuration = 0;
    /**
     * Pixel height of the VideoView in preview mode. It stays -1 until onCameraOpened computes it,
     * and -1 equals LayoutParams.MATCH_PARENT, so until then the preview fills the parent.
     */
    private int previewHeight = -1;
    /**
     * Pinch state: zoomStep is the smallest change in finger distance, in pixels, that zooms;
     * while zoomReady is true, the next two-finger move stores a new baseline in lastDistance.
     */
    private int zoomStep = 0;
    private boolean zoomReady = true;
    private float lastDistance = 0;
    /**
     * True during a recording; the side buttons refuse to act while it is set.
     */
    private volatile boolean recording;
    private String leftText;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Attributes are read by styleable index. Defaults are 35 sp and 15 sp button sizes, the
        // switch-camera icon, no side icons and a 10000 ms maximum duration.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.JCameraView, defStyleAttr, 0);
        captureButtonSize = a.getDimensionPixelSize(4,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 35.0f, getResources().getDisplayMetrics()));
        sideButtonSize = a.getDimensionPixelSize(2,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15.0f, getResources().getDisplayMetrics()));
        switchIconRes = a.getResourceId(5, R.drawable.cp_switch_camera_ic);
        leftIconRes = a.getResourceId(1, 0);
        leftText = a.getString(6);
        rightIconRes = a.getResourceId(3, 0);
        maxDuration = a.getInteger(0, 10 * 1000);
        a.recycle();

        // initData must come first, because initView calls applyFlashMode and wires listeners that
        // use cameraHelper.
        initData();
        initView();
    }

    private void initData() {
        FxLogger.info("initData = ");
        screenWidth = DensityUtil.getScreenWidth(context);
        // One zoom step is a sixteenth of the screen width, truncated; a 1080 px screen gives 67
        // (1080 / 16 = 67.5).
        zoomStep = (int) (screenWidth / 16f);
        FxLogger.info("zoom = " + zoomStep);
        // This view is passed for both arguments after the context.
        cameraHelper = new CameraHelper(getContext(), this, this);
    }

    private void initView() {
        FxLogger.info("initView = ");
        setWillNotDraw(false);
        View inflate = LayoutInflater.from(context).inflate(R.layout.cp_record_layout, this);
        FxLogger.info("initView view ");
        videoView = (VideoView) inflate.findViewById(R.id.video_preview);
        // The view stays black until onCameraOpened makes it transparent.
        videoView.setBackgroundColor(Color.BLACK);

        FxLogger.info("initView mVideoView ");
        guideLayout = (ConstraintLayout) inflate.findViewById(R.id.cp_record_guide);
        photoImage = (ImageView) inflate.findViewById(R.id.image_photo);
        recordTimeText = (TextView) inflate.findViewById(R.id.cp_recording_time_tv);
        recordTipText = (TextView) inflate.findViewById(R.id.cp_record_tip_tv);
        recordTipText.getPaint().setFakeBoldText(true);

        // flashMode starts as FLASH_MODE_OFF, so this turns the flash off on the helper built in
        // initData.
        applyFlashMode();

        captureLayout = (CaptureLayout) inflate.findViewById(R.id.capture_layout);
        captureLayout.setDuration(maxDuration);
        captureLayout.setIcons(leftIconRes, rightIconRes);
        captureLayout.setLeftText(leftText);

        focusView = (FoucsView) inflate.findViewById(R.id.fouce_view);
        FxLogger.info("initView mFoucsView ");
        // Must run before onResume or setTipVisible, which start and end recordTipAnimator.
        initAnimator();

        // Registers the surface callbacks that start and release the camera.
        videoView.getHolder().addCallback(this);

        captureLayout.setCaptureLisenter(new CaptureListener() {
            @Override
            public void onRecordStart() {
                // Set before recording starts, so the side buttons stay blocked for the whole
                // recording.
                recording = true;
                cameraHelper.startRecord(videoView.getHolder().getSurface(), previewRatio);
            }

            @Override
            public void onRecordShort(final long duration) {
                recording = false;
                ToastUtils.showShort("录制时间过短");
                // The stop is delayed by 1500 ms minus the time already recorded, so it lands
                // about 1500 ms after the start; a 600 ms clip waits 900 ms.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cameraHelper.stopRecord(true, duration);
                    }
                }, 1500 - duration);
            }

            @Override
            public void onRecordEnd(long duration) {
                // A normal end stops with the real duration, hides the guide and resets the tip
                // text for the next attempt.
                recording = false;
                cameraHelper.stopRecord(false, duration);
                setTipVisible(false);
                recordTipText.setText("请正脸完全入框");
            }

            @Override
            public void onRecordError() {
                recording = false;
                // Errors reach the caller only when an ErrorListener has been set.
                if (errorListener != null)
                    errorListener.onError();
            }

            @Override
            public void onRecordProgress(long millisecond) {
                // Counts down from 5 in whole seconds: at 2300 ms the text shows 5 - 2 = 3. The
                // tip text changes once 2500 ms have passed.
                recordTimeText.setText(String.format(AppResources.getString(R.string.cp_video_record_count), 5 - millisecond / 1000));
                if (millisecond > 2500) {
                    recordTipText.setText("请摇摇头");
                } else {
                    recordTipText.setText("请点点头");
                }
            }
        });
        captureLayout.setTypeLisenter(
                new TypeListener() {

                    @Override
                    public void onRetake() {
                        // A retake restarts video with the same holder and ratio, restarts the tip
                        // pulse, shows the guide and resets the countdown text to 5.
                        cameraHelper.startVideo(videoView.getHolder(), previewRatio);
                        recordTipAnimator.start();
                        guideLayout.setVisibility(VISIBLE);
                        recordTimeText.setText(String.format(AppResources.getString(R.string.cp_video_record_count), 5));
                    }

                    @Override
                    public void onConfirm() {
                        // A confirm stops video on the helper and pauses playback if it is
                        // running, setting status 2 as a manual pause does.
                        cameraHelper.stopVideo();
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            captureLayout.setPlayStatus(2);
                        }
                    }
                });
        captureLayout.setLeftClickListener(new CaptureButtonListener() {
            @Override
            public void onClick() {
                // While recording, the side buttons only show a toast.
                if (recording) {
                    ToastUtils.showShort("正在录像中,不能进行此操作哦");
                    return;
                }
                if (leftClickListener != null) {
                    leftClickListener.onClick();
                }
            }
        });
        captureLayout.setRightClickListener(new CaptureButtonListener() {
            @Override
            public void onClick() {
                if (recording) {
                    ToastUtils.showShort("正在录像中,不能进行此操作哦");
                    return;
                }
                if (rightClickListener != null) {
                    rightClickListener.onClick();
                }
                // The external listener runs before the photo capture starts.
                cameraHelper.capturePhoto(videoView.getHolder(), previewRatio);
            }
        });
        captureLayout.setPlayClickListener(new CaptureButtonListener() {
            @Override
            public void onClick() {
                // Toggles playback of the recorded clip; does nothing when no player exists, for
                // example before onSnapshot or after releaseMediaPlayer.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        captureLayout.setPlayStatus(2);
                    } else {
                        mediaPlayer.start();
                        captureLayout.setPlayStatus(1);
                    }
                }
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        FxLogger.info("JCameraView SurfaceDestroyed");
        // The camera is released whenever the preview surface is destroyed; surfaceCreated starts
        // it again.
        CameraManager.getInstance().releaseCamera();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float w = videoView.getMeasuredWidth();
        float h = videoView.getMeasuredHeight();
        // The ratio is taken from the VideoView's measured size on a pass where it is still 0 and
        // kept afterwards; 1080 x 1920 gives about 1.78.
        if (previewRatio == 0) {
            previewRatio = h / w;
        }
    }

    @Override
    public void onCameraOpened() {
        // Binds the camera to the VideoView surface with the measured ratio, then resizes the view
        // in a separate task.
        CameraManager.getInstance().openCamera(videoView.getHolder(), previewRatio);
        TaskFacade.executeImmediate(new Runnable() {
            @Override
            public void run() {
                videoView.setBackgroundColor(Color.TRANSPARENT);
                FrameLayout.LayoutParams params = (LayoutParams) videoView.getLayoutParams();
                // Skips resizing when the view has no layout params or there is no preview size
                // for this ratio.
                if (params == null || CameraManager.getInstance().getPreviewSize(previewRatio) == null)
                    return;
                Camera.Size size = CameraManager.getInstance().getPreviewSize(previewRatio);
                // The size is treated as rotated: a 1080 px wide view with a 1920 x 1080 preview
                // size gets 1080 * 1920 / 1080 = 1920 px.
                previewHeight = videoView.getWidth() * size.width / size.height;
                params.height = previewHeight;
                videoView.setLayoutParams(params);
            }
        });
    }

    public void onResume() {
        // Order: the tip pulse starts, mode 4 restores the preview height and shows guide and
        // controls, sensors are registered, then preview starts.
        recordTipAnimator.start();
        FxLogger.info("JCameraView onResume");
        onStateChanged(4);
        CameraManager.getInstance().registerSensor(context);
        cameraHelper.startPreview(videoView.getHolder(), previewRatio);
    }

    public void onPause() {
        FxLogger.info("JCameraView onPause");
        // Playback is released before preview stops; bumping the generation also cancels any
        // onSnapshot task that has not run yet.
        releaseMediaPlayer();
        onStateChanged(1);
        recordTipAnimator.end();
        cameraHelper.stopPreview();
        CameraManager.getInstance().setRunning(false);
        CameraManager.getInstance().unregisterSensor(context);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        FxLogger.info("JCameraView SurfaceCreated");
        // The camera starts on an IO task with this view as its state listener.
        TaskFacade.executeIo(new Runnable() {
            @Override
            public void run() {
                FxLogger.debug("JCameraView", "Thread.currentThread" + Thread.currentThread().getId());
                CameraManager.getInstance().startCamera(JCameraView.this);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                // Lifting the finger lets the next pinch take a fresh baseline.
                zoomReady = true;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // A single finger during a move also resets the baseline.
                if (event.getPointerCount() == 1) {
                    zoomReady = true;
                }

                if (event.getPointerCount() == 2) {
                    float x1 = event.getX(0);
                    float y1 = event.getY(0);
                    float x2 = event.getX(1);
                    float y2 = event.getY(1);
                    float distance = (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
                    // The first two-finger move only records the baseline distance.
                    if (zoomReady) {
                        lastDistance = distance;
                        zoomReady = false;
                    }
                    // Zoom only once the pinch distance has changed by at least one zoom step
                    int delta = (int) (distance - lastDistance);
                    // Integer division stays 0 until the change reaches one zoomStep in either
                    // direction. With a step of 67, a change of 50 does nothing, while 100 or -70
                    // zooms by the raw signed difference, and the next move takes a new baseline.
                    if (delta / zoomStep != 0) {
                        zoomReady = true;
                        cameraHelper.zoom((distance - lastDistance), 145);
                    }
                }
            }
            break;
            case MotionEvent.ACTION_DOWN: {
                if (event.getPointerCount() == 1) {
                    // A single-finger press requests focus at the touch point.
                    focusAt(event.getX(), event.getY());
                }
                if (event.getPointerCount() == 2) {
                    Log.i("CJT", "ACTION_DOWN = " + 2);
                }
            }
            break;
        }
        // Consumes every event so this view keeps receiving the whole gesture.
        return true;
    }

    public void initAnimator() {
        // Pulses the tip text size 21 → 23 → 21 every 1500 ms, repeating until end() is called.
        recordTipAnimator = ObjectAnimator.ofFloat(recordTipText, "textSize", 21, 23, 21);
        recordTipAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        recordTipAnimator.setDuration(1500);
    }


    private void focusAt(float x, float y) {
        // Focus runs through the helper; the focus indicator is hidden when the helper reports
        // that focusing has ended.
        cameraHelper.focus(x, y, new CameraManager.FocusCallback() {
            @Override
            public void onFocusEnd() {
                focusView.setVisibility(INVISIBLE);
            }
        });
    }

    /**
     * Only landscape clips change the layout: height = videoHeight / videoWidth * view width,
     * centred, so a 1280 x 720 clip in a 1080 px view gets 607 px. Portrait or square clips keep
     * the current params.
     */
    private void adjustPreviewSize(float videoWidth, float videoHeight) {
        if (videoWidth > videoHeight) {
            int width = getWidth();
            int height = (int) ((videoHeight / videoWidth) * width);
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            layoutParams.gravity = Gravity.CENTER;
            videoView.setLayoutParams(layoutParams);
        }
    }

    public void setSaveVideoPath(String path) {
        // Path, error listener and quality are handed on to the CameraManager singleton.
        CameraManager.getInstance().setSavePath(path);
    }

    public void setJCameraLisenter(JCameraListener jCameraLisenter) {
        this.jCameraListener = jCameraLisenter;
    }

    public void setErrorLisenter(ErrorListener errorListener) {
        this.errorListener = errorListener;
        // The listener is kept here for recording errors and is also given to CameraManager.
        CameraManager.getInstance().setErrorListener(errorListener);
    }

    public void setFeatures(int state) {
        this.captureLayout.setButtonFeatures(state);
    }

    public void setMediaQuality(int quality) {
        CameraManager.getInstance().setMediaQuality(quality);
    }

    @Override
    public void onStateChanged(int mode) {
        // Modes 1, 4 and 2 each reset a different part of the view; any other mode runs only the
        // shared tail below.
        switch (mode) {
            case 1:
                photoImage.setVisibility(INVISIBLE);
                break;
            case 4:
                videoView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, previewHeight));
                break;
            case 2:
                releaseMediaPlayer();
                // Mode 2 drops the recorded clip: playback is released, its file is deleted, and
                // live preview restarts at the preview height.
                FileUtil.deleteFile(savedPath);
                videoView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, previewHeight));
                cameraHelper.startPreview(videoView.getHolder(), previewRatio);
                break;
        }
        // Every mode ends with the guide shown, the tip pulsing and the record controls visible.
        setTipVisible(true);
        captureLayout.showRecordControls();
    }

    @Override
    public void onProgress(int progress) {
        switch (progress) {
            case 1:
                photoImage.setVisibility(INVISIBLE);
                // Progress 1 hides the photo and reports photoBitmap, but only when a listener is
                // set.
                if (jCameraListener != null)
                    jCameraListener.onCaptureSuccess(photoBitmap);
                break;
            case 2:
                // Progress 2 stops playback, returns to live preview and reports the path and
                // first frame stored by onSnapshot.
                releaseMediaPlayer();
                videoView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, previewHeight));
                cameraHelper.startPreview(videoView.getHolder(), previewRatio);
                if (jCameraListener != null) {
                    jCameraListener.onRecordSuccess(savedPath, firstFrame);
                }
                break;
        }
        setTipVisible(true);
        captureLayout.showRecordControls();
    }

    @Override
    public void onSnapshot(final Bitmap bitmap, final String path) {
        // Path and frame are stored before playback starts, so onProgress and onStateChanged can
        // use them later.
        savedPath = path;
        firstFrame = bitmap;
        // The generation is captured on the calling thread and compared inside the task.
        final int generation = playerGeneration;
        TaskFacade.executeCpu(new Runnable() {
            @Override
            public void run() {
                // Uses the same lock as releaseMediaPlayer, so a release cannot run while the
                // player is being built.
                synchronized (JCameraView.this) {
                if (generation != playerGeneration)
                    return;
                try {
                    // No playback without a valid surface, for example after surfaceDestroyed.
                    if (videoView.getHolder().getSurface() == null || !videoView.getHolder().getSurface().isValid())
                        return;
                    // Reuses an existing player after reset() rather than creating a second one.
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    } else {
                        mediaPlayer.reset();
                    }
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.setSurface(videoView.getHolder().getSurface());
                    mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                        @Override
                        public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
                            // Reads the size from the player and resizes the VideoView for
                            // landscape clips.
                            adjustPreviewSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                        }
                    });
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            // Playback starts on its own once the player is prepared and then sets
                            // status 1; completion later sets status 2.
                            mediaPlayer.start();
                            captureLayout.setPlayStatus(1);
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            captureLayout.setPlayStatus(2);
                        }
                    });
                    mediaPlayer.setLooping(false);
                    // prepareAsync returns at once; the prepared listener starts playback later.
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    // A failing data source only prints the trace; no play status is set.
                    e.printStackTrace();
                }
                }
            }
        });
    }

    public synchronized void releaseMediaPlayer() {
        // Incremented even when there is no player, so any queued onSnapshot task is cancelled.
        playerGeneration++;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // Clearing the field afterwards means the play toggle and onConfirm see no player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void setTip(String tip) {
        captureLayout.setTip(tip);
    }

    @Override
    public boolean isOrientationValid(float x, float y) {
        // Touches below the top edge of the capture controls are rejected. Any other touch moves
        // and animates the focus indicator and returns true.
        if (y > captureLayout.getTop()) {
            return false;
        } else {
            focusView.setVisibility(VISIBLE);
            // Clamps the indicator centre so it stays on screen and above the controls. With a 100
            // px wide indicator, a tap at x = 20 moves to 50 and the view is placed at x = 0; the
            // vertical clamp also uses the width.
            if (x < focusView.getWidth() / 2) {
                x = focusView.getWidth() / 2;
            }
            if (x > screenWidth - focusView.getWidth() / 2) {
                x = screenWidth - focusView.getWidth() / 2;
            }
            if (y < focusView.getWidth() / 2) {
                y = focusView.getWidth() / 2;
            }
            if (y > captureLayout.getTop() - focusView.getWidth() / 2) {
                y = captureLayout.getTop() - focusView.getWidth() / 2;
            }
            focusView.setX(x - focusView.getWidth() / 2);
            focusView.setY(y - focusView.getHeight() / 2);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(focusView, "scaleX", 1, 0.6f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(focusView, "scaleY", 1, 0.6f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(focusView, "alpha", 1f, 0.4f, 1f, 0.4f, 1f, 0.4f, 1f);
            AnimatorSet animSet = new AnimatorSet();
            // The indicator shrinks first, then blinks its alpha three times; setDuration(400)
            // applies to each child animation.
            animSet.play(scaleX).with(scaleY).before(alpha);
            animSet.setDuration(400);
            animSet.start();
        }
        return true;
    }

    public void setLeftClickListener(CaptureButtonListener leftClickListener) {
        this.leftClickListener = leftClickListener;
    }

    public void setRightClickListener(CaptureButtonListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    /**
     * Shows the guide and starts the tip pulse, or hides the guide and ends the pulse, which jumps
     * the text size to the final 21.
     */
    private void setTipVisible(boolean vis) {
        if (vis) {
            guideLayout.setVisibility(VISIBLE);
            recordTipAnimator.start();
        } else {
            guideLayout.setVisibility(GONE);
            recordTipAnimator.end();
        }
    }

    private void applyFlashMode() {
        switch (flashMode) {
            case FLASH_MODE_AUTO:
                cameraHelper.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                break;
            case FLASH_MODE_ON:
                cameraHelper.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                break;
            case FLASH_MODE_OFF:
                cameraHelper.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                break;
        }
    }
}
