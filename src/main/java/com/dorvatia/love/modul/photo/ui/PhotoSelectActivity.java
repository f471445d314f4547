/*
 * Shows the device's JPEG and PNG images of at least 200 by 200 pixels in a three-column grid,
 * newest first, and returns the tapped image to the caller as an activity result. onCreate checks
 * storage read permission first; without it the activity toasts and finishes and nothing else is
 * set up. With it, parseIntent fills the mode flags, initViews builds the adapter, and a
 * CursorLoader query feeds loadPhotos, which turns cursor rows into adapter items. A tap either
 * returns the file directly or goes through a crop screen. The crop result, like the camera and
 * request 15 results, is handled in onActivityResult and passed back through finishWithResult with
 * custom result codes.
 */
package com.dorvatia.love.modul.photo.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.common.task.DelayedTaskRunner;
import com.dorvatia.love.common.utils.FileIoUtils;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.widget.FixGridLayoutManager;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.utils.TakingUserImageUtil;
import com.dorvatia.love.modul.photo.adapter.PhotoGridAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择界面
 */
public class PhotoSelectActivity extends BaseUIActivity implements LoaderManager.LoaderCallbacks, PhotoGridAdapter.PhotoClickListener {


    private RecyclerView recyclerView;

    /**
     * Stays null when storage permission is missing, because initViews is then never called;
     * loadPhotos checks for that.
     */
    private PhotoGridAdapter adapter;
    /**
     * 是否能多选
     */
    private boolean multiChoose;
    /**
     * 是否裁剪
     */
    private boolean needCrop;
    /**
     * Only looked up when multiChoose is set; null otherwise.
     */
    private Button confirmButton;

    /**
     * Columns the image query returns; loadPhotos reads DATA, SIZE, WIDTH and HEIGHT from each row
     * by column name.
     */
    private static final String[] projection = {
            "",
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
    };

    /**
     * Bound in order to the two MIME_TYPE placeholders in the selection built by onCreateLoader.
     */
    private static final String[] mimeTypes = {
            "image/jpeg",
            "image/png",
    };

    /**
     * Passed to the crop intent builder; when null, a camera result is dropped without cropping or
     * finishing.
     */
    private TakingUserImageUtil.CropOptions cropOptions;

    /**
     * Overwritten in parseIntent with the camera_save_path extra, which is null when absent; every
     * use goes through TextUtils.isEmpty, so null and empty both fall back to
     * TakingUserImageUtil.TEMP_IMAGE_PATH.
     */
    private String cameraSavePath = "";

    /**
     * Builds the launch intent; it sets no camera_save_path extra, so activities started from it
     * use the temporary image path.
     */
    public static Intent createIntent(Context context, boolean multiChoose, TakingUserImageUtil.CropOptions cropOptions) {
        Intent intent = new Intent(context, PhotoSelectActivity.class);
        intent.putExtra("multi_choose", multiChoose);
        // The crop flag is written as true whatever the arguments, so parseIntent sets needCrop
        // and a grid tap opens the crop screen.
        intent.putExtra("need_corp", true);
        intent.putExtra("crop_options", cropOptions);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHomeAsUpVisible(true);
        setContentView(R.layout.fx_photo_select_activity);
        // Without read permission, parseIntent, initViews and the loader are all skipped and the
        // activity closes.
        if (!SystemUtils.checkPermission(PhotoSelectActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ToastUtils.showShort(PhotoSelectActivity.this, "读写手机存储权限没有开启，请到系统设置开启权限");
            DelayedTaskRunner.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        } else {
            parseIntent();
            initViews();
            //加载图片
            getSupportLoaderManager().initLoader(0, null, this);
        }
    }

    /**
     * 接收进来的参数
     */
    private void parseIntent() {
        Intent intent = getIntent();
        // Both flags default to false when the extras are absent.
        multiChoose = intent.getBooleanExtra("multi_choose", false);
        needCrop = intent.getBooleanExtra("need_corp", false);
        cropOptions = intent.getParcelableExtra("crop_options");
        cameraSavePath = intent.getStringExtra("camera_save_path");
    }

    private void initViews() {
        recyclerView = (RecyclerView) findView(R.id.photo_list);
        // Three columns per row.
        FixGridLayoutManager gridLayoutManager = new FixGridLayoutManager(this, 3, RecyclerView.VERTICAL, false);//设定垂直方向，不反转
        gridLayoutManager.setTag("PhotoSelectActivity");
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new PhotoGridAdapter(this, multiChoose, needCrop);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        // The confirm bar is only shown in multi-choose mode.
        if (multiChoose) {
            findViewById(R.id.select_confirm_layout).setVisibility(View.VISIBLE);
            confirmButton = (Button) findViewById(R.id.select_confirm);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    @Override
    public void onPhotoClick(String path, long time, int maxSide) {
        // Empty or null paths are ignored, leaving the screen open.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // With cropping, the picked file goes to the crop screen under request 13;
        // onActivityResult then returns the crop data with result code 17.
        if (needCrop) {
            Intent i = TakingUserImageUtil.buildCropIntent(this, cropOptions);
            i.setData(Uri.fromFile(new File(path)));
            startActivityForResult(i, 13);
        } else {
            Intent i = new Intent();
            i.setData(Uri.fromFile(new File(path)));
            // key_select_size carries the item's time field, which loadPhotos fills from the SIZE
            // column, the file size in bytes.
            i.putExtra("key_select_size", time);
            i.putExtra("key_select_max_side", maxSide);
            // Result code 19 marks a direct pick without cropping.
            finishWithResult(i, 19);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped, so backing out of the crop screen returns to
        // the grid instead of closing it.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 拍照返回
            case 12:
                // Crops only if the camera flag is still set and the saved file exists at
                // cameraSavePath, or at the temporary path when that is empty.
                if (TakingUserImageUtil.isCameraFlag(this) && FileIoUtils.exists(!TextUtils.isEmpty(cameraSavePath) ? cameraSavePath : TakingUserImageUtil.TEMP_IMAGE_PATH)) {
                    if (cropOptions == null) {
                        return;
                    }
                    Intent i = TakingUserImageUtil.buildCropIntent(
                            asActivity(), cropOptions);
                    i.setData(Uri.fromFile(new File(!TextUtils.isEmpty(cameraSavePath) ? cameraSavePath : TakingUserImageUtil.TEMP_IMAGE_PATH)));
                    startActivityForResult(i, 13);
                    // The flag is cleared once the crop is started, so a later request 12 result
                    // without a newly set flag does nothing.
                    TakingUserImageUtil.saveCameraFlag(this, false);
                }
                break;
            // 裁剪返回
            case 13:
                // Returns the crop screen's data unchanged with result code 17.
                finishWithResult(data, 17);
                break;
            case 15:
                // Request 15 returns the camera file path as a Uri with result code 18, without
                // checking that the file exists.
                String path = TakingUserImageUtil.TEMP_IMAGE_PATH;
                if (!TextUtils.isEmpty(cameraSavePath)) {
                    path = cameraSavePath;
                }
                Intent intent = new Intent();
                intent.setData(Uri.fromFile(new File(path)));
                finishWithResult(intent, 18);
                break;
            default:
                break;
        }
    }

    /**
     * The code set here is one of the custom values above, not RESULT_OK, so callers must compare
     * against those.
     */
    public void finishWithResult(Intent data, int code) {
        setResult(code, data);
        finish();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // Both placeholders are bound from mimeTypes; the 200-pixel minimum applies to width and
        // height separately, so a 300 by 150 image is left out.
        String selection =
                "(" + MediaStore.Images.Media.MIME_TYPE + "=? OR " + MediaStore.Images.Media.MIME_TYPE + "=?) " +
                        "AND " +
                        MediaStore.Images.Media.WIDTH + " >= 200 " +//不要太小的图片
                        "AND " +
                        MediaStore.Images.Media.HEIGHT + " >= 200";//不要太小的图片

        return new CursorLoader(PhotoSelectActivity.this,
                contentUri,                     // 外部存储中的图片
                projection,
                selection,                      // 只查询jpg和png
                mimeTypes,                      // 只查询jpg和png
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");  //按修改时间倒序
    }

    /**
     * cursor加载完成回调方法
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw Loader callback types force the cast; anything that is not a Cursor is ignored.
        if (data != null && data instanceof Cursor) {
            loadPhotos((Cursor) data);
        }
    }

    /**
     * 读取游标中的图片并显示
     */
    private void loadPhotos(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            List<PhotoGridAdapter.ImageItem> photoList = new ArrayList<>();
            // The cursor is left open here; CursorLoader manages its lifetime.
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                PhotoGridAdapter.ImageItem imageItem = new PhotoGridAdapter.ImageItem();
                imageItem.path = path;
                imageItem.time = size;
                imageItem.width = width;
                imageItem.height = height;
                photoList.add(imageItem);
            }
            // An empty result leaves the adapter with whatever items it had before.
            if (adapter != null && !photoList.isEmpty()) {
                adapter.setItems(photoList);
            }
        }
    }

    /**
     * Nothing to release: the adapter items hold copied values, not the cursor.
     */
    @Override
    public void onLoaderReset(Loader loader) {

    }

}
