/*
 * Contract for showing images in ImageViews or getting them as bitmaps, with a placeholder
 * resource, an optional size and optional ImageLoadingListener callbacks; GlideImageLoader
 * implements it with Glide.
 */
package com.dorvatia.love.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

public interface ImageLoader {

    void displayImage(String url, ImageView imageView, @DrawableRes int placeHolder);

    void displayResource(int imgResId, ImageView imageView, @DrawableRes int placeHolder);

    void displayImageWithListener(String url, ImageView imageView, @DrawableRes int placeHolder,
            ImageLoadingListener listener);

    /**
     * In GlideImageLoader, failid is used as the placeholder shown while loading.
     */
    void displayImageWithSize(String url, ImageView imageView, int failid, int width, int height);

    void displayImageWithSizeAndListener(String url, ImageView imageView, int failid, int width,
                                         int height, ImageLoadingListener listener);

    void loadBitmapAsync(Context context, String url, ImageLoadingListener listener);

    Bitmap loadBitmap(String url);

    void displayImageSimple(String url, ImageView imageView, @DrawableRes int placeHolder);

    void displayImageSimpleWithListener(String url, ImageView imageView, int defaultImgId, ImageLoadingListener listener);

    /**
     * Takes height before width, the reverse of displayImageWithSize and
     * displayImageWithSizeAndListener.
     */
    void displayImageSimpleWithSize(String url, ImageView imageView, int defaultImgId,
                                    int height, int width, ImageLoadingListener listener);
    /**
     * 加载资源图片并为图片加边框
     *
     * @param url     图片资源id
     * @param color   边框颜色
     * @param width   边框宽度
     * @param radiusX 圆角X方向弧度
     * @param radiusY 占位图资源id
     * @param imageView 目标控件
     */
    void displayWithBorder(@DrawableRes int url, @ColorInt int color, int width, int radiusX,
                           int radiusY, ImageView imageView);
}
