/*
 * Runs the avatar step of registration. It shows a circular avatar, lets the user pick or shoot a
 * new one, compresses the chosen bitmap and uploads it, then moves on to MatchmakingActivity.
 * onCreate wires the views first, then loadHeaderImage may prefill the avatar from a stored QQ or
 * WeChat image URL and fetch its bitmap on a background thread. Picker and crop results arrive in
 * onActivityResult and go to handleImageResult, and both paths write the shared bitmap field that
 * the next button later hands to compressAndUpload. The back key is swallowed, so the user leaves
 * through the skip link or a completed upload.
 */
package com.dorvatia.love.modul.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseNoNotificationActivity;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.common.luban.CompressListener;
import com.dorvatia.love.common.luban.Luban;
import com.dorvatia.love.common.utils.FileIoUtils;
import com.dorvatia.love.common.utils.ImageUploader;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.widget.CircleImageView;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.core.utils.TakingUserImageUtil;
import com.dorvatia.love.modul.me.entity.CountHolder;
import com.dorvatia.love.modul.mainframe.dialog.PhotoSelectDialog;
import com.dorvatia.love.modul.mainframe.dialog.PhotoUploadPresenter;
import com.dorvatia.love.modul.splash.ui.SplashCallbacks;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.auth.UserInfoManager;
import com.dorvatia.love.modul.utils.NecessaryPermissionHelper;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * desc : 上传头像
 */

public class UploadUserLogoActivity extends BaseNoNotificationActivity implements
        View.OnClickListener, PhotoSelectDialog.PhotoSelectCallback {

    private Button nextButton;
    private CircleImageView headerImage;

    /**
     * Volatile because DownloadLogoThread writes it off the main thread while click handlers read
     * it on the main thread; onDestroy recycles and clears it.
     */
    private volatile Bitmap bitmap = null;
    private PhotoSelectDialog avatarPresenter;
    private PhotoUploadPresenter uploadService;
    /**
     * Login source read from shared preferences: 1 selects the QQ avatar URL and 36 the WeChat
     * one, while any other value leaves headerUrl unset.
     */
    private int parentId = 0;
    /**
     * Holds either the synced remote avatar URL or, after a pick, the result intent's action
     * string.
     */
    private String headerUrl;

    /**
     * Starts the screen with a bare intent, since this activity reads no extras.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, UploadUserLogoActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_user_logo);
        setSlidingEnabled(false);
        // Must run before loadHeaderImage, which writes to headerImage and nextButton, the views
        // this call looks up.
        showError();

        loadHeaderImage();
        EventReporter.onEvent("qb_register_upload_page_show");
    }


    /**
     * Despite the name, this sets up the screen: the title with back, the skip link, view lookups,
     * click listeners and both presenters. The next button starts disabled until an image exists.
     */
    public void showError() {
        setTopBarTitleWithBack("上传头像", true);
        addSkipButton();
        setSlidingEnabled(false);
        nextButton = findViewById(R.id.go_on_btn);
        nextButton.setEnabled(false);
        headerImage = findViewById(R.id.user_header_iv);
        nextButton.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        avatarPresenter = new PhotoSelectDialog(asActivity(), this);
        uploadService = new PhotoUploadPresenter(asActivity());
    }

    //qq微信同步的头像
    public void loadHeaderImage() {

        // The default 0 matches neither source, so headerUrl stays null and the default-avatar
        // branch decides what is shown.
        parentId = (Integer) SharedPrefs.readSharedData(getApplicationContext(),
                "key_parenter_id", 0);
        if (parentId == 1) {
            headerUrl = (String) SharedPrefs.readSharedData(getApplicationContext(), "KEY_QQ_HEAD_IMG_URL", null);
        } else if (parentId == 36) {
            headerUrl = (String) SharedPrefs.readSharedData(getApplicationContext(), "KEY_WEIXIN_HEAD_IMG_URL", null);
        }

        if (!TextUtils.isEmpty(headerUrl)) {
            // Shows the remote image at once, while the thread below separately fetches a Bitmap
            // copy into the field for upload.
            AppHelper.getImageLoader().displayImage(headerUrl, headerImage, -1);
            new DownloadLogoThread().start();
            nextButton.setEnabled(true);
        } else if (UserSession.isLoggedIn()) {
            //无头像
            headerImage.setImageResource(UserSession.getUserType() == 1 ? R.drawable.cp_default_male_circle : R.drawable.cp_default_female_circle);
        }

    }

    public void addSkipButton() {
        // The skip link is built in code and placed in the top bar's right slot, 15 dp from the
        // edge.
        TextView btn = new TextView(this);
        btn.setText("跳过");
        btn.setTextColor(getResources().getColor(R.color.fa_c_666666));
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        LinearLayout.LayoutParams rightLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightLayoutParams.gravity = Gravity.CENTER;
        rightLayoutParams.rightMargin = SystemUtils.dpToPx(asActivity(), 15);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.onEvent("qb_register_upload_skip_click");
                // Skipping goes straight to matchmaking and finishes this screen, the only exit
                // besides a successful upload.
                MatchmakingActivity.start(asActivity());
                finish();
            }
        });
        setTopRightViewWithParams(btn, rightLayoutParams);
    }

    @Override
    public void onClick(View v) {
        // Returns early on taps the throttle rejects, so a quick double tap cannot start two
        // uploads.
        if (!ClickThrottle.acceptClick1s()) {
            return;
        }
        if (v.getId() == R.id.go_on_btn) {
            EventReporter.onEvent("qb_register_upload_nextstep_click");
            // The loading indicator stays up until compression fails or the upload callback
            // reports success or failure.
            showLoading();
            compressAndUpload(bitmap, "logo");

        } else if (v.getId() == R.id.user_header_iv) {
            EventReporter.onEvent("qb_register_upload_head_pic_click");
            // The picker dialog opens only after the permission helper reports the permission as
            // allowed; a dismissal does nothing.
            NecessaryPermissionHelper.checkNecessaryPermission(asActivity(), new SplashCallbacks.Listener() {
                @Override
                public void onAllowed() {
                    avatarPresenter.display("LOGO_MODE", -1);
                }

                @Override
                public void onDismissed() {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Request 12 is the camera capture. When the camera flag is set and the temp file
            // exists, the file goes to a crop screen under request 13 and the flag is cleared.
            if (requestCode == 12) {
                if (TakingUserImageUtil.isCameraFlag(asActivity())) {
                    if (FileIoUtils.exists(TakingUserImageUtil.TEMP_IMAGE_PATH)) {
                        Intent intent = TakingUserImageUtil.buildCropIntent(this, TakingUserImageUtil.defaultCropOptions(this));
                        intent.setData(Uri.fromFile(new File(TakingUserImageUtil.TEMP_IMAGE_PATH)));
                        startActivityForResult(intent, 13);
                        TakingUserImageUtil.saveCameraFlag(asActivity(), false);
                    }
                }
            } else if (requestCode == 13) {
                // Handles the cropped result. A missing intent returns early, which also skips the
                // super call below.
                if (data == null) {
                    return;
                }
                handleImageResult(data);
            }
        } else if (requestCode == 16 && resultCode == 17) {
            if (data == null) {
                return;
            }
            handleImageResult(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the bitmap's pixel memory. Nulling the field keeps later reads from touching a
        // recycled bitmap.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    private void handleImageResult(Intent data) {
        if (data == null)
            return;
        //handle camera callback
        Uri uri;
        Uri imageURL;
        // The result intent carries the image in its action. The literal "inline-data" means a
        // thumbnail bitmap sits in the "data" extra; any other action is parsed as a content URI.
        String action = data.getAction();
        if (!TextUtils.isEmpty(action) && "inline-data".equals(action)) {//camera
            Bundle extras = data.getExtras();
            bitmap = (Bitmap) extras.get("data");
        } else {
            uri = Uri.parse(action);
            imageURL = uri;
            try {
                // If loading fails, the exception is only logged and bitmap keeps its previous
                // value; the next button is still enabled below.
                bitmap = MediaStore.Images.Media.getBitmap(asActivity().getContentResolver(), imageURL);
            } catch (Exception e) {
                FxLogger.debug(e.getMessage());
            }
        }
        // The action string replaces any synced URL held in headerUrl.
        headerUrl = action;
        headerImage.setImageBitmap(bitmap);
        nextButton.setEnabled(true);
    }

    private void compressAndUpload(Bitmap bitmap, final String fileName) {
        // Compresses from the in-memory bitmap, not from a file, into the cache dir with a max
        // size of 600. Only an actual file on success moves on to upload; every other outcome
        // shows a toast and hides loading.
        Luban.with(asActivity())
                .setCompressMode(Luban.CompressSourceMode.MODE_BITMAP)
                .load(bitmap)
                .setTargetDir(getLubanCacheDir())
                .setMaxSize(600)
                .setCompressListener(new CompressListener<File>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File compressedFile) {
                        if (compressedFile != null && compressedFile.isFile()) {
                            // Expects one success on a new upload, so the first onSuccess
                            // completes the flow.
                            UploadCallback uploadCallback = new UploadCallback(1, true);
                            // fileName is passed as the presenter's value argument, and the key is
                            // empty.
                            uploadFile(compressedFile, fileName, "", uploadCallback);
                        } else {
                            ToastUtils.showShort(asActivity(), "图片上传失败，请重试或者更换新的图片");
                            hideLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showShort(asActivity(), "图片上传失败，请重试或者更换新的图片");
                        hideLoading();
                    }
                }).launch();
    }

    /**
     * Refreshes the cached login info only when a session exists; it runs after a successful
     * upload.
     */
    public void updateUserInfo() {
        if (UserSession.isLoggedIn()) {
            UserInfoManager.getInstance().refreshLoginInfo();
        }
    }

    private void uploadFile(final File file, String value, String key, UploadCallback callback) {
        if (uploadService != null) {
            // uploadService is created in showError, so after onCreate this call forwards; the
            // fourth argument is passed as null.
            uploadService.uploadFile(file, value, key, null, callback);
        }
    }

    /**
     * Builds "<cacheDir>/LubanImage/" with a trailing separator and creates it, ignoring the
     * mkdirs result. It returns an empty string when no activity is available.
     */
    private String getLubanCacheDir() {
        final Activity activity = asActivity();
        if(activity == null) {
            return "";
        }
        String lubanCacheDir = activity.getCacheDir().getAbsolutePath() + File.separator + "LubanImage" + File.separator;
        File dir = new File(lubanCacheDir);
        dir.mkdirs();
        return lubanCacheDir;
    }

    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }

    /**
     * Counts down the expected uploads. remaining starts at count, and only the success that
     * brings it to zero completes the flow. A count of 2 would need two onSuccess calls; here it
     * is 1, so one success hides loading, posts CountHolder(11), refreshes user info and opens
     * matchmaking.
     */
    private class UploadCallback implements ImageUploader.UploadCallback {
        private boolean isNewUpload = false;
        private boolean failed = false;
        private boolean succeeded = false;
        public AtomicInteger remaining;
        public final int total;

        public UploadCallback(int count, boolean isNew) {
            remaining = new AtomicInteger(count);
            isNewUpload = isNew;
            total = count;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(ImageUploader.UploadResult result) {
            EventReporter.onEvent("qb_register_upload_head_pic_success");
            succeeded = true;
            // decrementAndGet makes the zero check atomic, so only one callback can see zero.
            if (remaining.decrementAndGet() == 0) {
                hideLoading();
                EventBus.getDefault().post(new CountHolder(11));
                updateUserInfo();
                // 成功后跳转至匹配界面
                MatchmakingActivity.start(asActivity());
                finish();
            }
        }

        @Override
        public void onFailure(ImageUploader.UploadResult result) {
            // A failure hides loading and shows the result message. It leaves remaining untouched
            // and the screen open, so the user can tap next again.
            failed = true;
            hideLoading();
            ToastUtils.showShort(result.message);
        }
    }


    /**
     * Loads headerUrl into the shared bitmap field. Any exception is swallowed, and the field
     * keeps its previous value.
     */
    private class DownloadLogoThread extends Thread {
        @Override
        public void run() {
            try {
                bitmap = AppHelper.getImageLoader().loadBitmap(headerUrl);
            } catch (Exception e) {

            }
        }
    }
}
