/*
 * Hosts a full-screen, portrait-locked camera view for recording a video and passes the recorded
 * file's path back to the caller. onCreate configures the JCameraView (save folder, features,
 * quality) and wires its callbacks. A successful recording finishes with result code 101 and the
 * path under the "path" extra. An error finishes with 103 and no extras, and the left button
 * finishes without setting any result. onStart rebuilds the system UI flags on every start, and
 * onResume and onPause are forwarded to the camera view so it stays in step with the activity.
 */
package com.dorvatia.love.modul.me.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseNoNotificationActivity;
import com.dorvatia.love.common.screen.NotchHelper;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.modul.recordvideo.JCameraView;
import com.dorvatia.love.modul.recordvideo.listener.CaptureButtonListener;
import com.dorvatia.love.modul.recordvideo.listener.ErrorListener;
import com.dorvatia.love.modul.recordvideo.listener.JCameraListener;

import java.io.File;

public class RecordVideoActivity extends BaseNoNotificationActivity {

    /**
     * Bound in onCreate and dereferenced by onResume and onPause, so it is always set before
     * either lifecycle call reaches it.
     */
    private JCameraView cameraView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait for the whole recording session.
        int oritation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        setRequestedOrientation(oritation);

        setContentView(R.layout.activity_record_video);

        setSlidingEnabled(false);

        // The save path set next is the external storage root, then File.separator, then "cupid".
        // For example, a root of /storage/emulated/0 gives /storage/emulated/0/cupid.
        cameraView = (JCameraView) findViewById(R.id.cp_record_view);
        //设置视频保存路径
        cameraView.setSaveVideoPath(Environment.getExternalStorageDirectory().getPath()
                + File.separator+"cupid");

        cameraView.setFeatures(258);

        cameraView.setTip("");
        cameraView.setMediaQuality(1600000);
        cameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                //错误监听
                Intent intent = new Intent();
                // Result 103 tells the caller that recording failed, and the intent carries no
                // extras.
                setResult(103, intent);
                finish();
            }

            @Override
            public void onAudioPermissionDenied() {
                // A denied audio permission only shows a toast, and the activity stays open.
                ToastUtils.showShort("给点录音权限可以?");
            }
        });

        cameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void onRecordSuccess(String url, Bitmap bitmap) {
                Log.i("", "url = " + url);

                Intent intent = new Intent();
                intent.putExtra("path", url);
                // Result 101 with the file path under "path" is the only success route. The bitmap
                // passed to the callback is not returned.
                setResult(101, intent);
                finish();
            }

            @Override
            public void onCaptureSuccess(Bitmap bitmap) {

            }
        });


        cameraView.setLeftClickListener(new CaptureButtonListener() {
            @Override
            public void onClick() {
                // Leaving through the left button sets no result, so the caller receives the
                // platform default, RESULT_CANCELED, with no data.
                finish();
            }
        });

        //右边按钮监听
        cameraView.setRightClickListener(new CaptureButtonListener() {
            @Override
            public void onClick() {

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        //隐藏标题栏和状态
        if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            // This applies only on API 22 through 27. On a device with a notch, option is replaced
            // by LAYOUT_STABLE alone, so both bars stay visible and are given a black background
            // instead of being hidden.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                //刘海屏：保留状态栏和导航栏，并设为黑色背景
                if (NotchHelper.getInstance().getNotchHeight(this) > 0) {
                    option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                    Window window = getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(getResources().getColor(R.color.fa_black));
                    window.setNavigationBarColor(getResources().getColor(R.color.fa_black));
                }
            }
            decorView.setSystemUiVisibility(option);
        } else {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the resume on to the camera view, and onPause passes the pause on the same way,
        // so the view follows the activity's lifecycle.
        cameraView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.onPause();
    }

}
