/*
 * Scales the source by the larger of the two ratios needed to cover a width by height box, so the
 * box is filled and the overflow is clipped. Horizontally the image is always centred;
 * computeOffset picks the vertical offset from cropType. transform writes width, height and
 * cropType, which then feed the disk cache key, equals and hashCode.
 */
package com.dorvatia.love.common.image.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.utils.BitmapUtils;
import com.zaltatro.common.AppHelper;

import java.security.MessageDigest;
import java.util.Objects;

/**
 * 按指定宽高等比缩放裁剪图片，cropType决定纵向的对齐方式
 */
public class CropTransformation extends BitmapTransformation {
    private int width = SystemUtils.getScreenWidth(AppHelper.getApplication());
    private int height = SystemUtils.getScreenWidth(AppHelper.getApplication());
    private int cropType = 1;
    private boolean centerCrop = false;

    /**
     * Vertical alignment: CUSTOM_TYPE keeps the top edge, GLIDE_TYPE centres, and
     * MARGIN_BOTTOM_TYPE keeps the bottom edge.
     */
    private static final int CUSTOM_TYPE = 0;
    private static final int GLIDE_TYPE = 1;
    private static final int MARGIN_BOTTOM_TYPE = 2;

    public CropTransformation() {
        centerCrop = true;
    }

    @Override protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform,
            int outWidth, int outHeight) {
        // 宽高为0时取原图尺寸
        width = width == 0 ? toTransform.getWidth() : width;
        height = height == 0 ? toTransform.getHeight() : height;
        // A source taller than it is wide is top-aligned, and the new cropType stays in the field
        // for later calls and for the cache key.
        if (centerCrop && toTransform.getHeight() > toTransform.getWidth()) {
            cropType = CUSTOM_TYPE;
        }
        final Bitmap.Config config;
        if (toTransform.getConfig() != null) {
            config = toTransform.getConfig();
        } else {
            config = Bitmap.Config.ARGB_8888;
        }
        // A pooled bitmap of the target size is reused when Glide has one; otherwise a blank one
        // is created.
        Bitmap mBitmap = pool.get(this.width, this.height, config);
        if (mBitmap == null) {
            mBitmap = BitmapUtils.createBlankBitmap(this.width, this.height, config);
        }
        mBitmap.setHasAlpha(true);

        final float scaleX = (float) this.width / toTransform.getWidth();
        final float scaleY = (float) this.height / toTransform.getHeight();
        // For a 540x1080 source in a 1080x1080 box, scaleX is 2 and scaleY is 1, so scale is 2 and
        // the scaled size is 1080x2160; the bottom 1080 rows fall outside the canvas.
        final float scale = Math.max(scaleX, scaleY);
        final float scaledWidth = scale * toTransform.getWidth();
        final float scaledHeight = scale * toTransform.getHeight();
        // Negative when the scaled image is wider than the box, which cuts equal amounts from both
        // sides; for example, 2160 wide in 1080 gives -540.
        float left = (this.width - scaledWidth) / 2;
        float top = computeOffset(scaledHeight);
        final RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        mBitmap.setDensity(toTransform.getDensity());
        Canvas canvas = new Canvas(mBitmap);
        // A null source rect draws the whole source, and the canvas clips any part of targetRect
        // outside the bitmap.
        canvas.drawBitmap(toTransform, null, targetRect, null);
        return mBitmap;
    }

    /**
     * Because scale is at least scaleY, scaledHeight is never below height, so the result is 0 or
     * negative. For height 1080 and scaledHeight 2160, CUSTOM_TYPE gives 0, GLIDE_TYPE gives -540
     * and MARGIN_BOTTOM_TYPE gives -1080.
     */
    private float computeOffset(float scaledHeight) {
        float top = 0;
        switch (cropType) {
            case CUSTOM_TYPE:
                break;
            case GLIDE_TYPE:
                top = (height - scaledHeight) / 2;
                break;
            case MARGIN_BOTTOM_TYPE:
                top = height - scaledHeight;
                break;
            default:
                break;
        }
        return top;
    }

    @Override public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The digits are joined with no separators: width 1080, height 1080 and cropType 1 give a
        // key ending in glide.1108010801.
        messageDigest.update(
                ("com.dorvatia.love.common.media.glide." + 1 + width + height + cropType).getBytes(
                        CHARSET));
    }

    @Override public String toString() {
        return "CropTransformation{" + "width=" + width + ", height=" + height + ", cropType="
                + cropType + '}';
    }

    /**
     * centerCrop is not compared; Glide pairs equals with hashCode to tell transformations apart
     * in its memory cache.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CropTransformation)) return false;

        CropTransformation that = (CropTransformation) o;

        return (width == that.width) && (height == that.height) && (cropType == that.cropType);
    }

    @Override public int hashCode() {
        return Objects.hash(width, height, cropType);
    }
}
