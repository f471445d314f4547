/*
 * Builds blurred bitmaps with RenderScript's intrinsic blur. blurBitmap shrinks the input by an
 * integer factor, blurs the small copy and returns it, or returns null on any exception.
 * blurWithOverlay first composes the source into a darkened canvas of the requested size, then
 * passes it down with the fixed factor 5. blurWithDefaults fixes radius 20 and an overlay alpha of
 * 51.
 */
package com.dorvatia.love.modul.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.zaltatro.common.AppHelper;

/**
 * RenderScript 高斯模糊处理工具类
 */
public class BlurUtils {

    /**
     * Private and read only by blurWithOverlay, which uses it as the downsampling factor.
     */
    private static int blurRadius = 5;

    @TargetApi(17)
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius, int samplingSize){

        ScriptIntrinsicBlur blurScript = null;
        Allocation allIn = null;
        Allocation allOut = null;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Integer division sets the output size: a 1080x1920 input with samplingSize 5 yields
            // 216x384, and the returned bitmap keeps that smaller size. A factor of 0, or one
            // larger than either side, throws, and the method returns null.
            Bitmap inputBmp = Bitmap.createBitmap(width / samplingSize, height / samplingSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(inputBmp);
            float ratio = 1f / samplingSize;
            canvas.scale(ratio, ratio);
            Paint paint = new Paint();
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(bitmap, 0f, 0f, paint);

            // The shared RenderScript from AppHelper is not destroyed here. Only the script and
            // the two allocations made per call are released in finally.
            RenderScript renderScript = AppHelper.getRenderScript();

            // Create an Intrinsic Blur Script using the Renderscript
            blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));


            // Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
            allIn = Allocation.createFromBitmap(renderScript, inputBmp, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            allOut = Allocation.createTyped(renderScript, allIn.getType());

            // Set the radius of the blur
            blurScript.setRadius(radius);

            // Perform the Renderscript
            blurScript.setInput(allIn);
            blurScript.forEach(allOut);

            // The blurred pixels are copied back over the downscaled input, which becomes the
            // result. ScriptIntrinsicBlur throws for a radius not above 0 or above 25, which also
            // ends in null.
            allOut.copyTo(inputBmp);
            return inputBmp;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (allOut != null) allOut.destroy();
            if (allIn != null) allIn.destroy();
            if (blurScript != null) blurScript.destroy();
        }
        return null;
    }

    /**
     * 高斯模糊背景
     */
    public static Bitmap blurWithOverlay(Context context, Bitmap bitmap, int width, int height, int blurRadius, int overlayAlpha) {
        Bitmap blurBg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(blurBg);
        int size = Math.max(width, height);

        // The source is stretched into a centered square whose side is max(width, height), so the
        // square covers the canvas and overflow is cropped. For 300x500, size is 500 and the
        // square spans x from -100 to 400, losing 100px on each side.
        int bgLeft = width / 2 - size / 2;
        int bgTop = height / 2 - size / 2;
        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(bgLeft, bgTop, bgLeft + size, bgTop + size), paint);

        // A black fill at overlayAlpha darkens the whole canvas before blurring; the default of 51
        // is 20 percent of 255.
        paint.setColor(Color.argb(overlayAlpha, 0, 0, 0));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, width, height, paint);

        // 静态字段 BlurUtils.blurRadius 在这里用作采样倍数
        return blurBitmap(context, blurBg, blurRadius, BlurUtils.blurRadius);
    }

    // blurRadius 20
    // overlayAlpha 51
    public static Bitmap blurWithDefaults(Context context, Bitmap bitmap, int width, int height) {
        return blurWithOverlay(context, bitmap, width, height, 20, 51);
    }

}
