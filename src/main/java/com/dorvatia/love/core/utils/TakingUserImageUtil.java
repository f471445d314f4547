/*
 * Launches the system camera to capture a photo into a file, from an Activity or a support
 * Fragment, and builds intents for the CropImageActivity crop screen. Each camera path first
 * requests the camera permission, then marks in SharedPrefs that the image came from the camera.
 * It then starts the capture for a result with request code 12 when a crop will follow, 15
 * otherwise. The caller's result handling must check those codes and read the photo from the
 * output path, which is TEMP_IMAGE_PATH when none is given.
 */
package com.dorvatia.love.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.FileIoUtils;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.common.utils.UriUtils;
import com.dorvatia.love.core.StoragePaths;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.modul.crop.CropImageActivity;
import com.dorvatia.love.modul.splash.ui.SplashCallbacks;
import com.dorvatia.love.modul.utils.NecessaryPermissionHelper;

import java.io.File;

public class TakingUserImageUtil {

    /**
     * Crop settings that can travel in a Parcel; buildCropIntent also passes each one as its own
     * extra.
     */
    public static class CropOptions implements Parcelable {

        public int aspectX;
        public int aspectY;
        public int outputX;
        public int outputY;
        public boolean scale;
        public boolean setWallpaper;
        public boolean noFaceDetection;
        public boolean freeCrop;

        public CropOptions() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them, four ints then four
         * booleans as bytes; changing one side without the other scrambles every later field.
         */
        protected CropOptions(Parcel in) {
            aspectX = in.readInt();
            aspectY = in.readInt();
            outputX = in.readInt();
            outputY = in.readInt();
            scale = in.readByte() != 0;
            setWallpaper = in.readByte() != 0;
            noFaceDetection = in.readByte() != 0;
            freeCrop = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(aspectX);
            dest.writeInt(aspectY);
            dest.writeInt(outputX);
            dest.writeInt(outputY);
            dest.writeByte((byte) (scale ? 1 : 0));
            dest.writeByte((byte) (setWallpaper ? 1 : 0));
            dest.writeByte((byte) (noFaceDetection ? 1 : 0));
            dest.writeByte((byte) (freeCrop ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<CropOptions> CREATOR = new Parcelable.Creator<CropOptions>() {
            @Override
            public CropOptions createFromParcel(Parcel in) {
                return new CropOptions(in);
            }

            @Override
            public CropOptions[] newArray(int size) {
                return new CropOptions[size];
            }
        };

    }


    /**
     * Default capture file, used when no output path is given, so each such capture targets the
     * same file.
     */
    public static final String TEMP_IMAGE_PATH = StoragePaths.userImageDir + "user_image_tmp.jpg";

    /**
     * Uses the back camera and the default output path.
     */
    public static void startCamera(final Activity activity, final boolean isCrop) {
        startCamera(activity, isCrop, false);
    }

    public static void startCamera(final Activity activity, final boolean isCrop,
                                   final boolean cameraFront) {
        startCameraWithOutput(activity, isCrop, cameraFront, null);
    }

    public static void startCameraWithOutput(final Activity activity,
                                             final boolean isCrop,
                                             final boolean cameraFront,
                                             final String pictureOutputPath) {
        NecessaryPermissionHelper.requestCameraPermission(activity,
                activity.getString(R.string.permission_denied_camera),
                new SplashCallbacks.Listener() {
                    @Override
                    public void onAllowed() {
                        String output = pictureOutputPath;
                        // Null and empty both select TEMP_IMAGE_PATH.
                        if (TextUtils.isEmpty(output)) {
                            output = TEMP_IMAGE_PATH;
                        }

                        FileIoUtils.touchFile(output, 1);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                UriUtils.toUriForFile(activity, output));
                        // This facing extra is not a MediaStore constant, so a camera app may
                        // ignore it.
                        intent.putExtra("android.intent.extras.CAMERA_FACING",
                                cameraFront ? Camera.CameraInfo.CAMERA_FACING_FRONT :
                                        Camera.CameraInfo.CAMERA_FACING_BACK);
                        // 检查拍照功能是否完整
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            // The flag is written before launching so the result handler can tell
                            // a camera image from a picked one; only true is written here, and it
                            // persists until saveCameraFlag is called again.
                            saveCameraFlag(activity, true);
                            // isCrop picks request code 12 or 15, and the result handler must
                            // check for these codes.
                            activity.startActivityForResult(intent, isCrop ? 12 : 15);
                        } else {
                            ToastUtils.showShort(activity, "当前设备不支持该操作");
                        }
                    }

                    // Denying or dismissing the permission ends the flow without telling the
                    // caller.
                    @Override
                    public void onDismissed() {
                    }
                });
    }


    public static void startCamera(final Fragment fragment, final boolean isCrop) {
        startCamera(fragment, isCrop, false);
    }

    public static void startCamera(final Fragment fragment, final boolean isCrop,
                                   final boolean cameraFront) {
        startCameraWithOutput(fragment, isCrop, cameraFront, null);
    }

    public static void startCameraWithOutput(final Fragment fragment,
                                             final boolean isCrop,
                                             final boolean cameraFront,
                                             final String pictureOutputPath) {

        // A fragment that is not attached to an activity gets no prompt and no camera.
        final Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        NecessaryPermissionHelper.requestCameraPermission(activity,
                activity.getString(R.string.permission_denied_camera),
                new SplashCallbacks.Listener() {
                    @Override
                    public void onAllowed() {
                        String output = pictureOutputPath;
                        if (TextUtils.isEmpty(output)) {
                            output = TEMP_IMAGE_PATH;
                        }

                        FileIoUtils.touchFile(output, 1);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                UriUtils.toUriForFile(activity, output));
                        intent.putExtra("android.intent.extras.CAMERA_FACING",
                                cameraFront ? Camera.CameraInfo.CAMERA_FACING_FRONT :
                                        Camera.CameraInfo.CAMERA_FACING_BACK);

                        // 检查拍照功能是否完整
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            saveCameraFlag(activity, true);
                            // Launched from the fragment so the result comes back to the
                            // fragment's own onActivityResult.
                            fragment.startActivityForResult(intent, isCrop ? 12 : 15);
                        } else {
                            ToastUtils.showShort(activity, "当前设备不支持该操作");
                        }
                    }

                    @Override
                    public void onDismissed() {
                    }
                });
    }

    // 保存是否通过拍照获取图片的标记
    public static void saveCameraFlag(Context context, boolean isCamera) {
        SharedPrefs.writeSharedData(context, "TakingUserImageUtil_is_camera", isCamera);
    }

    // 读取是否通过拍照获取图片的标记
    public static boolean isCameraFlag(Context context) {
        // Defaults to false when never written; the stored value is cast to Boolean.
        return (Boolean) SharedPrefs.readSharedData(context, "TakingUserImageUtil_is_camera", false);
    }

    /**
     * Copies each CropOptions field into an extra with the same name; the photo's data Uri and the
     * output location are left to the caller.
     */
    public static Intent buildCropIntent(Activity activity, CropOptions options) {
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("aspectX", options.aspectX);
        intent.putExtra("aspectY", options.aspectY);
        intent.putExtra("outputX", options.outputX);
        intent.putExtra("outputY", options.outputY);
        intent.putExtra("scale", options.scale);
        intent.putExtra("setWallpaper", options.setWallpaper);
        intent.putExtra("noFaceDetection", options.noFaceDetection);
        intent.putExtra("freeCrop", options.freeCrop);
        return intent;
    }

    public static CropOptions defaultCropOptions(Context context) {
        CropOptions options = new CropOptions();

        // getDimension returns pixels as a float, which is truncated here, so the output is a
        // square of that many pixels; freeCrop stays false.
        int dimen = (int) context.getResources().getDimension(R.dimen.fx_user_image_size);
        options.aspectX = 1;
        options.aspectY = 1;
        options.outputX = dimen;
        options.outputY = dimen;
        options.scale = true;
        options.setWallpaper = false;
        options.noFaceDetection = true;
        return options;
    }

    // ---- the crop that the live room asks for ----

    /** Where a cropped photo is kept. */
    public static String getCropOutputPath(Context context) {
        // The path is fixed under userImageDir, so each crop replaces the previous one.
        return StoragePaths.userImageDir + "user_image_crop.jpg";
    }

    /** The default square crop of the photo (the intent's data), to be saved at the path. */
    public static Intent getCropIntent(Activity activity, String outputPath) {
        Intent intent = buildCropIntent(activity, defaultCropOptions(activity));
        // Uri.fromFile gives a file Uri under the extra output, unlike the camera paths, which go
        // through UriUtils.toUriForFile.
        intent.putExtra("output", Uri.fromFile(new File(outputPath)));
        return intent;
    }
}
