/*
 * Redraws a Glide-decoded bitmap into a new ARGB_8888 bitmap of the same size, showing the source
 * only inside a centred circle. When the border colour is non-zero and the border width is
 * positive, a stroke ring is drawn first. The image is then painted through a shader, so it stays
 * at its own pixel positions and is never scaled.
 */
package com.dorvatia.love.common.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 圆角/圆形变换
 */

public class CircleTransformation extends BitmapTransformation {

    /**
     * A colour of 0 or a width of 0 or less means no stroke is drawn.
     */
    private final int borderColor;
    private final int borderWidth;
    private final float radiusX;
    private final float radiusY;
    private final boolean circle;

    public CircleTransformation(Context context) {
        circle = true;
        radiusX = radiusY = borderColor = borderWidth = 0;
    }

    /**
     * The stroke is drawn in borderColor, borderWidth pixels wide, and the image circle shrinks by
     * borderWidth.
     */
    public CircleTransformation(Context context, int borderColor, int borderWidth) {
        circle = true;
        radiusX = radiusY = 0;
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Pixels outside the circle stay transparent, because a new ARGB_8888 bitmap starts fully
        // transparent.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        //画边框
        if (borderColor != 0 && borderWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setColor(borderColor);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(borderWidth);

            //画圆边框 or 带边框的圆角矩形
            if (circle) {
                // For a 100x60 source, vertical is false, padding is 20 and diagonal is 80, giving
                // the square (20,0)-(80,60) centred on the wider side; the oval is that square
                // inset by borderWidth on every side.
                boolean vertical = width < height;
                float padding = Math.abs(width - height) / 2F;
                float diagonal = Math.abs(width + height) / 2F;
                float left = vertical ? 0F : padding;
                float top = vertical ? padding : 0F;
                float right = vertical ? width : diagonal;
                float bottom = vertical ? diagonal : height;
                canvas.drawOval(new RectF(left + borderWidth, top + borderWidth
                        , right - borderWidth, bottom - borderWidth), strokePaint);
            } else {
                canvas.drawRoundRect(new RectF(0, 0, width, height), radiusX, radiusY, strokePaint);
            }
        }
        //放入图片
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        //画正圆 or 圆角矩形
        if (circle) {
            // The radius is half the shorter side minus borderWidth: 100x60 with border 4 gives 26
            // around (50,30). Because the image is drawn after the stroke, it covers the stroke
            // where they overlap.
            float corners = width > height ? height : width;
            corners = corners/2 - borderWidth;
            canvas.drawCircle(width/2, height/2, corners, paint);
        } else {
            canvas.drawRoundRect(new RectF(borderWidth, borderWidth, width - borderWidth
                    , height - borderWidth), radiusX, radiusY, paint);
        }
        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }

}
