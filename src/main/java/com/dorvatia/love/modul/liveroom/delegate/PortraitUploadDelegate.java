/*
 * Turns a picked image into a portrait upload. onImagePicked reads a bitmap from the intent, and
 * compressAndUpload passes it through the Luban builder chain into a cache folder. The resulting
 * file goes to PhotoUploadPresenter.uploadFile along with an UploadCallback. The callback counts
 * outstanding uploads and, when the count reaches zero, shows a success or failure toast and
 * refreshes the user's extra info.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dorvatia.love.common.luban.Luban;
import com.dorvatia.love.common.luban.d;
import com.dorvatia.love.common.utils.ImageUploader;
import com.dorvatia.love.common.utils.ImageUploader.UploadResult;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.modul.liveroom.BaseRoomPresenter;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.mainframe.dialog.PhotoUploadPresenter;
import com.dorvatia.love.modul.me.entity.CountHolder;
import com.dorvatia.love.modul.user.auth.UserInfoManager;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class PortraitUploadDelegate extends BaseRoomPresenter {

    private UploadCallback uploadCallback;
    private PhotoUploadPresenter portraitService;


    public PortraitUploadDelegate(Activity activity, LiveRoomHost liveRoomListener) {
        super(activity, liveRoomListener);
        portraitService = new PhotoUploadPresenter(activity);
    }


    /**
     * An action of inline-data means the bitmap is in the extras under data; any other action is
     * parsed as the image's URI. A failed read is only logged, so a null bitmap still goes on to
     * compressAndUpload.
     */
    public void onImagePicked(Intent data) {
        if (data == null)
            return;
        Bitmap photo = null;
        final String action = data.getAction();
        if (!TextUtils.isEmpty(action) && "inline-data".equals(action)) {
            Bundle extras = data.getExtras();
            photo = (Bitmap) extras.get("data");
        } else {
            Uri filePath = Uri.parse(action);
            try {
                photo = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), filePath);
            } catch (Exception e) {
                FxLogger.debug(e.getMessage());
            }
        }
        compressAndUpload(photo, "logo");
    }

    private void compressAndUpload(Bitmap photo, final String scene) {
        Luban.a(getActivity())
                .a(Luban.CompressSourceMode.MODE_BITMAP)
                .a(photo)
                .a(getCacheDirPath())
                .a(600)
                .a(new d<File>() {
                    @Override
                    public void a() {

                    }

                    @Override
                    public void a(File file) {
                        // Only a regular file is uploaded; otherwise a toast reports that the
                        // image is empty.
                        if (file != null && file.isFile()) {
                            FxLogger.info("portrait:upload file size: " + file.length() / 1024 + "kb");
                            String fileName = "";
                            // A file name is built only for the picture scene, as epoch seconds
                            // plus .jpg. onImagePicked always passes logo, so here the name stays
                            // empty.
                            if ("picture".equals(scene)) {
                                fileName = (System.currentTimeMillis() / 1000) + ".jpg";
                            }
                            // A new callback expecting one result replaces the previous one.
                            uploadCallback = new UploadCallback(1);
                            if (portraitService != null) {
                                portraitService.uploadFile(file, scene, fileName, null, uploadCallback);
                            }
                        } else {
                            ToastUtils.showShort("图片为空");
                        }
                    }

                    // Any error from the chain ends in a failure toast and no upload.
                    @Override
                    public void a(Throwable e) {
                        ToastUtils.showShort(getActivity(), "头像上传失败，请重试或者更换新的图片");
                    }
                }).a();
    }

    /**
     * Returns an empty string when there is no activity. Otherwise it returns cacheDir/LubanImage/
     * with a trailing separator, creating the folder if absent and ignoring the result of mkdirs.
     */
    private String getCacheDirPath() {
        if (getActivity() == null) {
            return "";
        }
        String _imagePath = getActivity().getCacheDir().getAbsolutePath() + File.separator + "LubanImage" + File.separator;
        File imageDir = new File(_imagePath);
        if (imageDir.mkdirs()) {
        }
        return _imagePath;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        portraitService.onDestroy();
        uploadCallback = null;
    }

    /**
     * 上传结果监听器
     */
    private static class UploadCallback implements ImageUploader.UploadCallback {

        public final int type;
        public AtomicInteger pendingCount;//未完成的任务
        private boolean uploadFailed = false;//是否上传失败

        public UploadCallback() {
            type = 1;
        }

        /**
         * pendingCount is created only here and starts at type. For example, type 2 needs two
         * results before any toast.
         */
        public UploadCallback(int type) {
            pendingCount = new AtomicInteger(type);
            this.type = type;
        }

        @Override
        public void onStart() {
            ToastUtils.showShort("头像审核中");
        }

        @Override
        public void onSuccess(UploadResult uploadResult) {
            // A CountHolder(11) event is posted only when this success is the last pending result.
            if (0 == pendingCount.decrementAndGet()) {
                showUploadResult(uploadFailed, uploadResult, type);
                EventBus.getDefault().post(new CountHolder(11));
            }
        }

        @Override
        public void onFailure(UploadResult uploadResult) {
            // A failure is sticky. With two pending, one success followed by one failure ends with
            // the failure toast and no event.
            uploadFailed = true;
            if (0 == pendingCount.decrementAndGet()) {
                showUploadResult(uploadFailed, uploadResult, type);
            }
        }

        /**
         * The user's extra info is refreshed whether or not the upload failed.
         */
        private void showUploadResult(boolean failed, UploadResult uploadResult, int type) {
            if (!failed) {
                ToastUtils.showShort("头像上传成功");
            } else {
                ToastUtils.showShort("头像上传失败");
            }
            UserInfoManager.getInstance().refreshExtInfo();
        }
    }
}
