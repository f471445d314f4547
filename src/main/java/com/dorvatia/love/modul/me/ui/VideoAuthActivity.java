/*
 * Real-person video certification screen. On open it binds the record button and two layouts, then
 * reads the current user's certification entry 3 to show the request layout (record button on or
 * off) or the success layout. Pressing record asks for camera permission and opens
 * RecordVideoActivity. The file it returns is uploaded with FileUploader, and the resulting URL is
 * posted to the video-verify endpoint. A successful post stores status 2 for entry 3 in the
 * session, so reopening the screen shows the disabled state.
 */
package com.dorvatia.love.modul.me.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.me.picker.FileUploader;
import com.dorvatia.love.modul.splash.ui.SplashCallbacks;
import com.dorvatia.love.modul.user.UserInfo;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.entity.UserCertificationEntity;
import com.dorvatia.love.modul.utils.NecessaryPermissionHelper;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import java.io.File;

public class VideoAuthActivity extends BaseUIActivity implements View.OnClickListener {
    /**
     * Used both to launch RecordVideoActivity and to pick out this screen's permission results.
     */
    private final int requestCode = 100;
    private Handler handler = new Handler();
    private UserInfo userInfo;
    private TextView recordButton;
    private View authLayout;
    private View successLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_video_auth_activity);
        setSlidingEnabled(false);

        setTopBarTitle("真人认证");

        // Despite its name, showError only finds and wires the views that initViewsAndStatus then
        // sets up, so it must run first.
        showError();
        initViewsAndStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void showError() {
        authLayout = findView(R.id.cp_video_auth_layout);
        successLayout = findView(R.id.cp_video_auth_success_layout);

        recordButton = (TextView) findViewWithClick(R.id.cp_video_auth_record_tv, this);
    }

    private void initViewsAndStatus() {
        userInfo = UserSession.getCurrentUser();
        // With no user, no entry 3, or a status other than 0, 1 or 2, both layouts and the button
        // keep their state from the layout file.
        if (userInfo != null) {
            // 3: video certification
            UserCertificationEntity vef = userInfo.getUserCertificationEntity(3);
            if (vef != null) {
                switch (vef.getCerStatus()) {
                    // Status 0 shows the request layout with recording allowed. Status 2, which
                    // submitVideoUrl stores after a successful submit, shows it with recording
                    // blocked. Status 1 switches to the success layout.
                    case 0:
                        setCertSuccessVisible(false);
                        setSubmitEnabled(true);
                        break;
                    case 2:
                        setCertSuccessVisible(false);
                        setSubmitEnabled(false);
                        break;
                    case 1:
                        setCertSuccessVisible(true);
                        setSubmitEnabled(false);
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cp_video_auth_record_tv:
                checkPermissionAndRecord();
                break;
        }
    }

    private File createVideoFile() {
        String state = Environment.getExternalStorageState();
        // Returns null after a toast when external storage is not mounted, so callers must check
        // for null.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            ToastUtils.showShort("请检查SDCard！");
            return null;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "cupid");
        if (!dir.exists()) {
            // Only the folder is created; the returned File is just a path, and the file exists
            // only if something has written it.
            dir.mkdirs();
        }
        // The name depends only on the account id: account 42 gives cupid/42_video_auth.mp4, so
        // every recording for an account uses the same path.
        String path = dir.getPath() + File.separator + UserSession.getAccountId() + "_video_auth.mp4";
        return new File(path);
    }

    private void checkPermissionAndRecord() {
        NecessaryPermissionHelper.requestCameraPermission(this, AppResources.getString(R.string.permission_auth_video), new SplashCallbacks.Listener() {
            @Override
            public void onDismissed() {

            }

            @Override
            public void onAllowed() {
                // Launched with requestCode 100; the recorded video comes back through
                // onActivityResult.
                startActivityForResult(new Intent(VideoAuthActivity.this, RecordVideoActivity.class), requestCode);
            }
        });
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only results for requestCode 100; a call with no results is ignored.
        if (requestCode == this.requestCode) {
            if (grantResults.length < 1) {
                return;
            }
            // deniedCount counts denied entries among the first three results; recording starts only
            // when deniedCount stays 0.
            int deniedCount = 0;
            deniedCount += grantResults[0] == PackageManager.PERMISSION_GRANTED ? 0 : 1;
            deniedCount += grantResults[1] == PackageManager.PERMISSION_GRANTED ? 0 : 1;
            deniedCount += grantResults[2] == PackageManager.PERMISSION_GRANTED ? 0 : 1;
            if (deniedCount == 0) {
                startActivityForResult(new Intent(VideoAuthActivity.this, RecordVideoActivity.class), requestCode);
            } else {
                ToastUtils.showShort("请到设置-权限管理中开启");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 101 is checked on its own, without the request code. The "path" extra names
        // the recorded file; a file that does not exist is only logged, not uploaded.
        if (resultCode == 101) {
            String outputFile = data.getStringExtra("path");
            File file = new File(outputFile);
            if (file.exists()) {
                uploadVideo(file);
            }
            FxLogger.debug("VideoAuthActivity", outputFile);
        }

        // A second route: request code 1 with RESULT_OK and a data URI uploads whatever is at
        // createVideoFile's fixed path, if a file is there.
        if (resultCode == Activity.RESULT_OK && null != data && null != data.getData() && requestCode == 1) {
            File file = createVideoFile();
            if (file == null || !file.exists()) return;
            uploadVideo(file);
        }
    }

    private void uploadVideo(File file) {
        // The loading dialog stays up through the upload and the verify request that follows. It
        // is hidden only in the upload's failure callback or in the verify request's callbacks.
        showLoading();
        final Dialog dialog = getLoadingDialog();
        if (dialog != null) {
            // Touches outside cannot dismiss it while the upload runs.
            dialog.setCanceledOnTouchOutside(false);
        }
        FileUploader uploader = new FileUploader(asActivity());
        uploader.upload(file, false, new FileUploader.UploadListener() {
            @Override
            public void onSuccess(String serverPath, String fileUrl, String realName) {
                // Each callback returns early once the activity is finishing or destroyed, so no
                // view is touched after that.
                if (isDestroyedOrFinishing()) return;
                submitVideoUrl(fileUrl);
            }

            @Override
            public void onFailure(Integer code, String msg) {
                if (isDestroyedOrFinishing()) return;
                hideLoading();
                // A failed upload lets the user record again and shows no message.
                setSubmitEnabled(true);
            }
        });
    }

    private void submitVideoUrl(String videoUrl) {
        // Sends the uploaded file's URL as the videoUrl parameter to the video-verify endpoint.
        FxHttpClient.getClientWithInterceptors().newRequest()
                .url(ApiEndpoints.VIDEO_VERIFY_APPLY.getUrl())
                .param("videoUrl", videoUrl)
                .execute(new ResponseCallbacks.ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        // The success payload is cast to String and passed on as a message, which
                        // onVerifySuccess does not use.
                        onVerifySuccess((String) o);
                    }

                    public void onVerifySuccess(String msg) {
                        if (isDestroyedOrFinishing()) return;
                        hideLoading();
                        // The button stays disabled after a successful submit, matching the status
                        // 2 written to the session below.
                        setSubmitEnabled(false);

                        ToastUtils.showShort("认证视频提交成功，请耐心等候审核");
                        if (UserSession.getCurrentUser() != null) {
                            // video certification (3) is now under review (2)
                            UserSession.getCurrentUser().setUserCertificationEntity(3, 2);
                        }
                    }

                    @Override
                    public void onFail(Integer code, String msg) {
                        if (isDestroyedOrFinishing()) return;
                        hideLoading();
                        // Code 12010 keeps recording blocked; any other failure code, including -1
                        // from onNetworkError, turns it back on. The server message is shown when
                        // it is not empty.
                        if (code == 12010) {
                            setSubmitEnabled(false);
                        } else {
                            setSubmitEnabled(true);
                        }
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.showShort(msg);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        // Sends network errors through onFail with code -1, so the button is
                        // turned back on and a fixed upload-failed message is shown.
                        onFail(-1, "网络异常,上传失败");
                    }
                });
    }

    private void setSubmitEnabled(boolean enabled) {
        // The enabled state, label and colour always change together.
        recordButton.setEnabled(enabled);

        if (enabled) {
            recordButton.setText(getString(R.string.cp_video_auth_btn_enable));
            recordButton.setTextColor(getResources().getColor(R.color.cp_video_auth_txt_enable_color));
        } else {
            recordButton.setText(getString(R.string.cp_video_auth_btn_unable));
            recordButton.setTextColor(getResources().getColor(R.color.cp_video_auth_txt_unable_color));
        }
    }

    private void setCertSuccessVisible(boolean visible) {
        // Exactly one of the two layouts is visible after each call.
        if (visible) {
            authLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.VISIBLE);
        } else {
            authLayout.setVisibility(View.VISIBLE);
            successLayout.setVisibility(View.GONE);
        }
    }


}
