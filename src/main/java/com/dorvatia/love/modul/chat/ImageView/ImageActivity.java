/*
 * Shows a chat image full screen; a tap closes it. The local path from the intent is shown first.
 * For an image this user did not send, the original is taken from the static originalImage and
 * loaded from the file cache, keyed by its UUID, if present, or else downloaded there and then
 * loaded over the first picture.
 */
package com.dorvatia.love.modul.chat.ImageView;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseActivity;
import com.dorvatia.love.im.StoragePaths;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMImage;

import java.io.File;

/**
 * 聊天图片大图：先显示本地图片（IMAGE_PATH），收到的图片再下载原图替换
 */
public class ImageActivity extends BaseActivity {

    /**
     * 点击的图片消息的原图，打开前由聊天列表设置，打开后清空
     */
    public static TIMImage originalImage;

    private ImageView imageView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_image);
        imageView = (ImageView) findViewById(R.id.chat_image_view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String path = getIntent().getStringExtra("IMAGE_PATH");
        boolean isSelf = getIntent().getBooleanExtra("IMAGE_ISSELF", false);
        if (!TextUtils.isEmpty(path)) {
            Glide.with(this).load(path).into(imageView);
        }
        final TIMImage original = originalImage;
        // The static is cleared right after it is read, so a later opening can't show this image;
        // the local copy keeps it for the download callback.
        originalImage = null;
        // 自己发的图片本地就是原图
        if (!isSelf && original != null) {
            // Naming the file by UUID lets a later opening of the same image reuse the download.
            final String originalPath = StoragePaths.imageDir + original.getUuid();
            if (new File(originalPath).exists()) {
                Glide.with(this).load(originalPath).into(imageView);
            } else {
                original.getImage(originalPath, new TIMCallBack() {
                    // A failed download is ignored, leaving the first picture on screen.
                    @Override
                    public void onError(int code, String desc) {
                    }

                    @Override
                    public void onSuccess() {
                        // The download may end after the activity has closed; loading into a
                        // finishing activity is skipped.
                        if (!isFinishing()) {
                            Glide.with(ImageActivity.this).load(originalPath).into(imageView);
                        }
                    }
                });
            }
        }
    }
}
