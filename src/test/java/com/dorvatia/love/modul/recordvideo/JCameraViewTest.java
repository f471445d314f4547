/*
 * Tests the recording view of the video certification. setUp adds a front camera, puts a
 * JCameraView into a bare activity with a save path under the cache directory, records the file
 * handed to the listener, and starts the camera. The helpers find views by type or by exact text,
 * and hold the record button by sending a touch down, advancing the main looper and sending a
 * touch up. tearDown pauses the view and destroys its surface.
 */
package com.dorvatia.love.modul.recordvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.modul.recordvideo.listener.JCameraListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The video of the video certification: holding the record button records a take with the
 * front camera; a take of 1.5 s or more is offered for confirmation and confirming hands its file
 * on; a shorter take is refused and the recorder is ready again.
 */
@RunWith(RobolectricTestRunner.class)
public class JCameraViewTest {

    /**
     * The view under test, made fresh in each setUp.
     */
    private JCameraView cameraView;
    /**
     * The path given to onRecordSuccess; it stays null until a take is confirmed.
     */
    private String recorded;

    @Before
    public void setUp() {
        // The camera must exist before the view opens it.
        DeviceCamera.addFront();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        cameraView = new JCameraView(activity);
        activity.setContentView(cameraView);
        // A take is saved under the "/cupid" folder, which the first test checks for in the path.
        cameraView.setSaveVideoPath(activity.getCacheDir().getPath() + "/cupid");
        cameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void onCaptureSuccess(Bitmap bitmap) {
            }

            @Override
            public void onRecordSuccess(String url, Bitmap firstFrame) {
                recorded = url;
            }
        });
        // The camera is started for this view, then resumed, and 100 ms of looper time lets the
        // posted start-up work run.
        CameraManager.getInstance().startCamera(cameraView);
        cameraView.onResume();
        idle(100);
    }

    @After
    public void tearDown() {
        cameraView.onPause();
        // A null holder is passed, as the test has no surface of its own.
        cameraView.surfaceDestroyed((SurfaceHolder) null);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by the given time, running what was posted for that
        // span.
        MainThread.idleFor(Duration.ofMillis(ms));
    }

    /**
     * Depth-first search in child order, root included. It returns the first view of the type, or
     * null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Finds the first TextView whose text matches exactly, depth-first; null if there is none.
     */
    public static TextView text(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Holds the record button of the camera view for the given time. */
    public static void hold(JCameraView cameraView, long ms) {
        RecordButton button = find(cameraView, RecordButton.class);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The looper clock moves on while the button is down, so the recording lasts this long.
        idle(ms);
        // The up event is stamped ms after the down, matching the time that passed.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void aFullTakeIsConfirmedAndHandedOn() {
        // 3000 ms is well over the 1.5 s minimum; the 300 ms after let the confirm step show.
        hold(cameraView, 3000);
        idle(300);
        TextView confirm = text(cameraView, "提交认证");
        assertNotNull(confirm);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        // Nothing is handed on until the confirm label is clicked.
        assertNull(recorded);

        confirm.performClick();
        assertNotNull(recorded);
        assertTrue(recorded, recorded.endsWith(".mp4") && recorded.contains("/cupid/"));
        // After confirming, the confirm label hides again.
        assertEquals(View.GONE, confirm.getVisibility());
    }

    @Test
    public void aTakeShorterThanASecondAndAHalfIsRefused() {
        // 600 ms is under the minimum; 1500 ms more gives time for the toast and the reset.
        hold(cameraView, 600);
        idle(1500);
        android.widget.Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        assertNotNull(text(toast.getView(), "录制时间过短"));
        TextView confirm = text(cameraView, "提交认证");
        assertEquals(View.GONE, confirm.getVisibility());
        // The record button is shown again, so a new take can start.
        assertEquals(View.VISIBLE, find(cameraView, RecordButton.class).getVisibility());
        assertNull(recorded);
    }
}
