/*
 * Bitmap creation helpers that retry once after System.gc() on OutOfMemoryError. The transform,
 * blank and crop helpers never return null: on failure they return a 1*1 ALPHA_8 bitmap.
 * centerCropSquare works differently: it scales the image to cover a square, crops the centre and
 * returns null on bad input or failure.
 */
package com.dorvatia.love.core.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class BitmapUtils {

    /**
     * 按矩阵变换生成新的Bitmap(避免内存溢出)，失败时返回 1*1 的 ALPHA_8 Bitmap
     *
     * @param source    The bitmap to transform.
     * @param transform Optional transformation to be performed on the bitmap.
     */
    public static Bitmap createTransformedBitmap(Bitmap source, int orderWidth, int orderHeight,
                                                 int targetWidth, int targetHeight,
                                                 Matrix transform, boolean filter) {
        Bitmap result = null;
        if (null != source && !source.isRecycled()) {
            try {
                // Can return source itself, for example for an immutable bitmap with a full-size
                // identity transform, which is why callers compare the result with the input
                // before recycling.
                result = Bitmap.createBitmap(source, 0, 0, targetWidth, targetHeight, transform,
                        filter);
            } catch (OutOfMemoryError e) {
                // The retry after gc is the only second attempt; any other exception goes straight
                // to the 1*1 fallback.
                System.gc();
                try {
                    result = Bitmap.createBitmap(source, 0, 0, targetWidth, targetHeight, transform,
                            filter);
                } catch (OutOfMemoryError f) {
                }
            } catch (Exception ex) {
            }
        }
        if (null == result) {
            result = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        }
        return result;
    }

    /**
     * 新建Bitmap(避免内存溢出)
     *
     * @return bitmap
     */
    public static Bitmap createBlankBitmap(int width, int height, Bitmap.Config config) {
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            System.gc();
            try {
                result = Bitmap.createBitmap(width, height, config);
            } catch (OutOfMemoryError f) {
            }
        } catch (Exception ex) {
        }
        if (null == result) {
            result = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        }
        return result;
    }

    /**
     * 获取指定范围内的Bitmap
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        Bitmap result = null;
        if (null != bitmap && !bitmap.isRecycled()) {
            try {
                // An out-of-range x, y, width or height makes createBitmap throw, which ends in
                // the 1*1 fallback instead of reaching the caller.
                result = Bitmap.createBitmap(bitmap, x, y, width, height);
            } catch (OutOfMemoryError e) {
                System.gc();
                try {
                    result = Bitmap.createBitmap(bitmap, x, y, width, height);
                } catch (OutOfMemoryError f) {
                }
            } catch (Exception ex) {
            }
        }
        if (null == result) {
            result = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        }
        return result;
    }

    /**
     * 根据给定的大小进行等比缩放，从中心裁剪出边长为 size 的方形图片
     * <p/>
     * 比如给定大小 256，输入 512*1024 的图片，则先缩放为 256*512，再裁剪为 256*256
     */
    public static Bitmap centerCropSquare(Bitmap bitmap, int size) {
        if (bitmap == null || size <= 0) {
            return null;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The long side is scaled so the short side equals size; for 512*1024 and size 256 this is
        // 1024*256/512 = 512, giving 256*512.
        int newLength = Math.max(w, h) * size / Math.min(w, h);
        // 先计算缩放后的尺寸
        if (w > h) {
            w = newLength;
            h = size;
        } else {
            h = newLength;
            w = size;
        }

        Bitmap scaleBitmap;
        try {
            scaleBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        } catch (Exception e) {
            return null;
        }

        // 从中心裁剪
        int left = (w - size) / 2;
        // These offsets centre the square: for 256*512 the crop starts at (0, 128).
        int top = (h - size) / 2;

        try {
            Bitmap retBitmap = Bitmap.createBitmap(scaleBitmap, left, top, size, size);
            // The scaled copy is freed only when it is neither the input nor the result, since
            // createScaledBitmap and createBitmap can return the same object.
            if (scaleBitmap != bitmap && scaleBitmap != retBitmap) scaleBitmap.recycle();
            return retBitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
