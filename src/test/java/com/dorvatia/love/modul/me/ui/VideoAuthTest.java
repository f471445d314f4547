/*
 * Tests video certification from the Me tab. The first test adds a front camera and grants camera
 * and audio permissions, records a take, and hands the recorder's result back to the auth page; it
 * then checks the server's status, the toast and the page text, also after reopening. The second
 * grants nothing, so the record tap goes through the permission intro and PermissionActivity; it
 * interrupts that request and checks that the recorder never starts. The @After hook resets the
 * click throttle's static field.
 */
package com.dorvatia.love.modul.me.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.im.ImTestUsers;
import com.dorvatia.love.modul.recordvideo.DeviceCamera;
import com.dorvatia.love.modul.recordvideo.JCameraView;
import com.dorvatia.love.modul.recordvideo.JCameraViewTest;
import com.dorvatia.love.stubserver.State;
import com.zaltatro.common.FromAppStart;
import com.zaltatro.common.permission.PermissionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The video certification from the Me tab: a take recorded with the front camera and confirmed is
 * uploaded and submitted; the server holds it for review and the page says so.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAuthTest extends WithStandInServer {

    /** The last tap of a test (its clock, which each test starts anew) is forgotten. */
    @After
    public void forgetTheLastTap() {
        // The field is static, so it outlives a test. Set by reflection to 0, it keeps a tap time
        // left from an earlier test from making the next test's first taps fall inside the
        // one-second window.
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastClickTime", 0L);
    }

    @Test
    public void recordedTakeIsUploadedForReview() throws Exception {
        // The camera and both permissions are ready before the page opens, so the record tap goes
        // straight to the recorder instead of asking for permissions as in the second test.
        DeviceCamera.addFront();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        State.User me = ImTestUsers.user(server, "13800000074", "Cai", 1);
        me.userLogo = "http://upload.example/files/cai.png";
        Activity main = MeScreensTest.meTab(me);
        // Waits past the one-second click window left by the tab tap before tapping the row.
        MainThread.idleFor(Duration.ofMillis(1100));
        main.findViewById(R.id.cp_main_me_authentication_video_layout).performClick();
        Activity page = MeScreensTest.open(main);
        TextView record = page.findViewById(R.id.cp_video_auth_record_tv);
        record.performClick();
        // The recorder is started for a result; asked keeps its intent so receiveResult can
        // deliver the reply to this request.
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        Activity recorder = FromAppStart.open(asked.intent);
        MainThread.idleFor(Duration.ofMillis(100));
        JCameraView camera = recorder.findViewById(R.id.cp_record_view);
        // Holds the record button for 3000 ms, then idles 300 ms before looking up the view's 提交认证
        // text to confirm the take.
        JCameraViewTest.hold(camera, 3000);
        MainThread.idleFor(Duration.ofMillis(300));
        JCameraViewTest.text(camera, "提交认证").performClick();
        // The host's recorder writes no file: the take that the camera would have written.
        File take = new File(shadowOf(recorder).getResultIntent().getStringExtra("path"));
        take.getParentFile().mkdirs();
        Files.write(take.toPath(), "take".getBytes());
        // Handing the recorder's result back to the page is what starts the upload and the
        // submission.
        shadowOf(page).receiveResult(asked.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());

        String underReview = page.getString(R.string.cp_video_auth_btn_unable);
        ImTestUsers.waitFor(() -> underReview.contentEquals(record.getText()));
        assertEquals("认证视频提交成功，请耐心等候审核",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.fa_toast_message)).getText().toString());
        // After the submit, the server record must hold 2 for videoVerifyStatus.
        assertEquals(2, me.extra.get("videoVerifyStatus"));
        // Opened again, the page tells of the review.
        MainThread.idleFor(Duration.ofMillis(1100));
        // Tapped after another second's wait, so the throttle takes this click.
        main.findViewById(R.id.cp_main_me_authentication_video_layout).performClick();
        TextView again = MeScreensTest.open(main).findViewById(R.id.cp_video_auth_record_tv);
        assertEquals(underReview, again.getText().toString());
    }

    @Test
    public void anInterruptedCameraRequestDoesNotOpenTheRecorder() throws Exception {
        // No camera is added and no permission is granted, so the record tap shows the permission
        // intro dialog first.
        State.User me = ImTestUsers.user(server, "13800000076", "Dai", 1);
        me.userLogo = "http://upload.example/files/dai.png";
        Activity main = MeScreensTest.meTab(me);
        MainThread.idleFor(Duration.ofMillis(1100));
        main.findViewById(R.id.cp_main_me_authentication_video_layout).performClick();
        Activity page = MeScreensTest.open(main);
        page.findViewById(R.id.cp_video_auth_record_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fa_splash_permission_intro_confirm_btn).performClick();
        Intent ask = shadowOf(page).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        // The system interrupts the request: no permissions and no results come back.
        Robolectric.buildActivity(PermissionActivity.class, ask).setup().get()
                .onRequestPermissionsResult(0x5e1, new String[0], new int[0]);
        // Idles so that anything the page would start in answer to the callback has been started
        // before the check.
        MainThread.idle();
        // Drains every intent the page started, so none of them, not only the latest, may be the
        // recorder.
        for (Intent started; (started = shadowOf(page).getNextStartedActivity()) != null; ) {
            assertNotEquals(new ComponentName(page, RecordVideoActivity.class), started.getComponent());
        }
    }
}
