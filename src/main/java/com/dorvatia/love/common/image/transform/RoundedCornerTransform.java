/*
 * Clips a bitmap to a rectangle inset by a margin, with any chosen set of its four corners
 * rounded, as a Glide transformation. transform draws into a pooled ARGB_8888 bitmap of the
 * source's size, using a paint whose shader samples the source. drawCorners then picks a helper by
 * cornerType. Each helper draws rounded rectangles that reach only the corners to be rounded, and
 * plain rectangles that fill the rest so the other corners stay square. radius, diameter, margin
 * and cornerType are fixed by the constructor and shared by all helpers, and pixels outside the
 * drawn shapes are left untouched.
 */
package com.dorvatia.love.common.image.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 圆角转换
 */
public class RoundedCornerTransform extends BitmapTransformation {
    //圆角半径
    private int radius;
    //直径
    private int diameter;
    private int margin;
    /**
     * drawCorners handles 1 to 15: 6 to 9 round the two corners of one side, 10 to 13 round all
     * but one corner, and 14 and 15 round a diagonal pair; 1 and any other value round all four.
     */
    private int cornerType;//角类型：1代表全圆角，2代表左上角，3代表右上角，4代表左下角，5代表右下角，其他值按全圆角处理

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The output keeps the source's size; outWidth and outHeight are never read.
        final int width = toTransform.getWidth();
        final int height = toTransform.getHeight();
        // The pooled bitmap is ARGB_8888 and marked as having alpha, so the area outside the shape
        // can stay transparent instead of being treated as opaque.
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The shader maps source pixels to the same canvas coordinates, so each shape drawn below
        // shows the part of the image it covers; CLAMP only matters where a shape extends past the
        // source, where the edge pixels repeat.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        drawCorners(canvas, paint, width, height);
        return bitmap;
    }

    public RoundedCornerTransform(int radius, int margin, int type) {
        this.radius = radius;
        // Derived once here: radius 12 gives diameter 24, the side of the square or band a rounded
        // rectangle needs so that rx and ry of radius give a full quarter circle at each of its
        // corners.
        this.diameter = this.radius * 2;
        this.margin = margin;
        this.cornerType = type;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }

    private void drawCorners(Canvas canvas, Paint paint, float width, float height) {
        // These are the right edge and the bottom edge after the margin: a 100x80 bitmap with
        // margin 5 gives 95 and 75, so the drawn area is (5,5)-(95,75); the helpers receive them
        // in parameters named width and height.
        float maxOfRightAndBottom = width - margin;
        float midOfRightAndBottom = height - margin;
        switch (cornerType) {
            case 1:
                RectF allRoundRect = new RectF(margin, margin, maxOfRightAndBottom, midOfRightAndBottom);
                canvas.drawRoundRect(allRoundRect, radius, radius, paint);
                break;
            case 2://左上角矩形
                drawTopLeftCorner(canvas, paint, maxOfRightAndBottom, midOfRightAndBottom);
                break;
            case 3://右上角矩形
                drawTopRightCorner(canvas, paint, maxOfRightAndBottom, midOfRightAndBottom);
                break;
            case 4://左下角矩形
                drawBottomLeftCorner(canvas, paint, maxOfRightAndBottom, midOfRightAndBottom);
                break;
            case 5://右下角矩形
                drawBottomRightCorner(canvas, paint, maxOfRightAndBottom, midOfRightAndBottom);
                break;
            case 6://上面两个
                drawTopCorners(canvas, paint, maxOfRightAndBottom, midOfRightAndBottom);
                break;
            case 7://下面两个
                drawBottomCorners(canvas, paint, maxOfRightAndBottom, midOfRightAndBottom);
                break;
            case 8://左边两个
                drawLeftCorners(canvas, paint, maxOfRightAndBottom, midOfRightAndBottom);
                break;
            case 9://右边两个
                drawRightCorners(canvas, paint, maxOfRightAndBottom, midOfRightAndBottom);
                break;
            case 10://除左上角外
                drawBottomLeftTopRightCorners(canvas, paint, maxOfRightAndBottom, midOfRightAndBottom);
                break;
            case 11://除右上角外
                drawLeftBottomCorners(canvas, paint, maxOfRightAndBottom, midOfRightAndBottom);
                break;
            case 12://除左下角外
                drawTopRightSideCorners(canvas, paint, maxOfRightAndBottom, midOfRightAndBottom);
                break;
            case 13://除右下角外
                drawTopLeftSideCorners(canvas, paint, maxOfRightAndBottom, midOfRightAndBottom);
                break;
            case 14://左上和右下
                drawTopLeftBottomRightCorners(canvas, paint, maxOfRightAndBottom, midOfRightAndBottom);
                break;
            case 15://右上和左下
                drawAntiDiagonalCorners(canvas, paint, maxOfRightAndBottom, midOfRightAndBottom);
                break;
            default:
                // Same drawing as case 1, so unknown types fall back to all four corners rounded.
                RectF defRoundRect = new RectF(margin, margin, maxOfRightAndBottom, midOfRightAndBottom);
                canvas.drawRoundRect(defRoundRect, radius, radius, paint);
                break;
        }
    }

    // 左上角矩形
    private void drawTopLeftCorner(Canvas canvas, Paint paint, float width, float height) {
        // 左上角
        RectF topLeftRect = new RectF(margin, margin, margin + diameter, margin + diameter);
        // With radius 10, margin 5 and edges 95 and 75, this square is (5,5)-(25,25), and only its
        // top-left quarter circle is left uncovered by the rectangles below.
        canvas.drawRoundRect(topLeftRect, radius, radius, paint);
        // 左面
        RectF leftRect = new RectF(margin, margin + radius, margin + radius, height);
        // The strip (5,15)-(15,75) fills the left edge below the arc, and the next rectangle
        // (15,5)-(95,75) fills everything right of x=15, squaring the other three corners.
        canvas.drawRect(leftRect, paint);
        // 右面
        RectF bottomRect = new RectF(margin + radius, margin, width, height);
        canvas.drawRect(bottomRect, paint);
    }

    // 右上角矩形
    private void drawTopRightCorner(Canvas canvas, Paint paint, float width, float height) {
        // 右上角
        RectF topRightRect = new RectF(width - diameter, margin, width, margin + diameter);
        // A diameter-wide square at the right edge, so its top-right arc is the only rounded
        // corner left visible.
        canvas.drawRoundRect(topRightRect, radius, radius, paint);
        // 左面
        RectF leftRect = new RectF(margin, margin, width - radius, height);
        // The block left of right minus radius, at full height, squares both left corners; the
        // strip below covers the right edge under the arc and the bottom-right corner.
        canvas.drawRect(leftRect, paint);
        // 右面
        RectF rightRect = new RectF(width - radius, margin + radius, width, height);
        canvas.drawRect(rightRect, paint);
    }

    // 左下角矩形
    private void drawBottomLeftCorner(Canvas canvas, Paint paint, float width, float height) {
        // 左下角
        RectF bottomLeftRect = new RectF(margin, height - diameter, margin + diameter, height);
        // Rounded square in the bottom-left corner; the rectangles after it cover its other three
        // arcs.
        canvas.drawRoundRect(bottomLeftRect, radius, radius, paint);
        // 左面
        RectF leftRect = new RectF(margin, margin, margin + diameter, height - radius);
        // This strip runs from the top down to radius above the bottom, keeping the bottom-left
        // arc exposed while squaring the top-left corner.
        canvas.drawRect(leftRect, paint);
        // 右面
        RectF topRect = new RectF(margin + radius, margin, width, height);
        // Everything right of margin plus radius, at full height, squares both right corners.
        canvas.drawRect(topRect, paint);
    }

    // 右下角矩形
    private void drawBottomRightCorner(Canvas canvas, Paint paint, float width, float height) {
        // 右下角
        RectF bottomRightRect = new RectF(width - diameter, height - diameter, width, height);
        // Rounded square at the bottom-right; the left block squares the left corners, and the
        // strip above the arc squares the top-right corner.
        canvas.drawRoundRect(bottomRightRect, radius, radius, paint);
        // 左面
        RectF leftRect = new RectF(margin, margin, width - radius, height);
        canvas.drawRect(leftRect, paint);
        // 右面
        RectF topRect = new RectF(width - radius, margin, width, height - radius);
        canvas.drawRect(topRect, paint);
    }

    // 上面两个圆角
    private void drawTopCorners(Canvas canvas, Paint paint, float width, float height) {
        // 上面两个圆角
        RectF topCornersRect = new RectF(margin, margin, width, margin + diameter);
        // A full-width band diameter tall rounds both top corners; its bottom arcs are covered by
        // the rectangle below, which starts radius down.
        canvas.drawRoundRect(topCornersRect, radius, radius, paint);
        // 下面矩形
        RectF bottomRect = new RectF(margin, margin + radius, width, height);
        canvas.drawRect(bottomRect, paint);
    }

    // 下面两个圆角
    private void drawBottomCorners(Canvas canvas, Paint paint, float width, float height) {
        // 下面两个圆角
        RectF bottomCornersRect = new RectF(margin, height - diameter, width, height);
        // Mirror of the top case: the band sits on the bottom edge, and the rectangle above ends
        // radius above the bottom, covering the band's upper arcs.
        canvas.drawRoundRect(bottomCornersRect, radius, radius, paint);
        // 上面矩形
        RectF topRect = new RectF(margin, margin, width, height - radius);
        canvas.drawRect(topRect, paint);
    }

    // 左面两个圆角
    private void drawLeftCorners(Canvas canvas, Paint paint, float width, float height) {
        // 左面两个圆角
        RectF leftCornersRect = new RectF(margin, margin, margin + diameter, height);
        // A full-height band diameter wide rounds the left corners; the rectangle starting at
        // margin plus radius covers its right arcs and both right corners.
        canvas.drawRoundRect(leftCornersRect, radius, radius, paint);
        // 右面矩形
        RectF rightRect = new RectF(margin + radius, margin, width, height);
        canvas.drawRect(rightRect, paint);
    }

    // 右面两个圆角
    private void drawRightCorners(Canvas canvas, Paint paint, float width, float height) {
        // 右面两个圆角
        RectF rightCornersRect = new RectF(width - diameter, margin, width, height);
        // Full-height band at the right edge; the block left of right minus radius covers its left
        // arcs and squares both left corners.
        canvas.drawRoundRect(rightCornersRect, radius, radius, paint);
        // 左面矩形
        RectF leftRect = new RectF(margin, margin, width - radius, height);
        canvas.drawRect(leftRect, paint);
    }

    // 除左上角外的三个圆角
    private void drawBottomLeftTopRightCorners(Canvas canvas, Paint paint, float width, float height) {
        // 下面两个圆角
        RectF bottomLeftCorner = new RectF(margin, height - diameter, width, height);
        // Three-corner cases combine two bands: the bottom band rounds the bottom-left and
        // bottom-right corners, and the right band rounds the top-right and bottom-right corners.
        canvas.drawRoundRect(bottomLeftCorner, radius, radius, paint);
        // 右面两个圆角
        RectF topRightCorner = new RectF(width - diameter, margin, width, height);
        canvas.drawRoundRect(topRightCorner, radius, radius, paint);
        // 剩余部分
        RectF remainingRect = new RectF(margin, margin, width - radius, height - radius);
        // This block ends radius short of the right and bottom edges, so it squares the top-left
        // corner and fills the middle without covering the three outer arcs.
        canvas.drawRect(remainingRect, paint);
    }

    // 除右上角外的三个圆角
    private void drawLeftBottomCorners(Canvas canvas, Paint paint, float width, float height) {
        // 左面两个圆角
        RectF topLeftCorner = new RectF(margin, margin, margin + diameter, height);
        // The left band rounds the top-left and bottom-left corners, and the bottom band rounds
        // the bottom-left and bottom-right corners.
        canvas.drawRoundRect(topLeftCorner, radius, radius, paint);
        // 下面两个圆角
        RectF bottomLeftCorner = new RectF(margin, height - diameter, width, height);
        canvas.drawRoundRect(bottomLeftCorner, radius, radius, paint);
        // 剩余部分
        RectF remainingRect = new RectF(margin + radius, margin, width, height - radius);
        // Starts radius right of the left edge and stops radius above the bottom, so it squares
        // only the top-right corner.
        canvas.drawRect(remainingRect, paint);
    }

    // 除左下角外的三个圆角
    private void drawTopRightSideCorners(Canvas canvas, Paint paint, float width, float height) {
        // 上面两个圆角
        RectF topRightCorner = new RectF(margin, margin, width, margin + diameter);
        // The top band and the right band together round the top-left, top-right and bottom-right
        // corners.
        canvas.drawRoundRect(topRightCorner, radius, radius, paint);
        // 右面两个圆角
        RectF bottomRightCorner = new RectF(width - diameter, margin, width, height);
        canvas.drawRoundRect(bottomRightCorner, radius, radius, paint);
        // 剩余部分
        RectF remainingRect = new RectF(margin, margin + radius, width - radius, height);
        // Inset by radius from the top and right only, so it reaches the bottom-left corner and
        // squares it.
        canvas.drawRect(remainingRect, paint);
    }

    // 除右下角外的三个圆角
    private void drawTopLeftSideCorners(Canvas canvas, Paint paint, float width, float height) {
        // 上面两个圆角
        RectF topLeftCorner = new RectF(margin, margin, width, margin + diameter);
        // The top band and the left band together round the top-left, top-right and bottom-left
        // corners.
        canvas.drawRoundRect(topLeftCorner, radius, radius, paint);
        // 左面两个圆角
        RectF topRightCorner = new RectF(margin, margin, margin + diameter, height);
        canvas.drawRoundRect(topRightCorner, radius, radius, paint);
        // 剩余部分
        RectF remainingRect = new RectF(margin + radius, margin + radius, width, height);
        // Reaches the right and bottom edges from margin plus radius, squaring only the
        // bottom-right corner.
        canvas.drawRect(remainingRect, paint);
    }

    // 左上和右下
    private void drawTopLeftBottomRightCorners(Canvas canvas, Paint paint, float width, float height) {
        // 左上角
        RectF topLeftCorner = new RectF(margin, margin, margin + diameter, margin + diameter);
        // Diagonal pairs use two small rounded squares, since a band would also round a
        // neighbouring corner.
        canvas.drawRoundRect(topLeftCorner, radius, radius, paint);
        // 右下角
        RectF bottomRightCorner = new RectF(width - diameter, height - diameter, width, height);
        canvas.drawRoundRect(bottomRightCorner, radius, radius, paint);
        // 剩余部分
        RectF remainingRect = new RectF(margin, margin + radius, width - radius, height);
        // These two overlapping rectangles form a cross: the first reaches the bottom-left corner
        // and the second the top-right, squaring both while leaving the two arcs uncovered.
        canvas.drawRect(remainingRect, paint);
        // 剩余部分
        RectF remainingRect2 = new RectF(margin + radius, margin, width, height - radius);
        canvas.drawRect(remainingRect2, paint);
    }

    // 右上和左下
    private void drawAntiDiagonalCorners(Canvas canvas, Paint paint, float width, float height) {
        // 右上角
        RectF topRightCorner = new RectF(width - diameter, margin, width, margin + diameter);
        // Rounded squares at the top-right and bottom-left only.
        canvas.drawRoundRect(topRightCorner, radius, radius, paint);
        // 左下角
        RectF bottomLeftCorner = new RectF(margin, height - diameter, margin + diameter, height);
        canvas.drawRoundRect(bottomLeftCorner, radius, radius, paint);
        // 剩余部分
        RectF remainingRect = new RectF(margin, margin, width - radius, height - radius);
        // This rectangle squares the top-left corner and the next one the bottom-right; each stops
        // radius short of the rounded corners.
        canvas.drawRect(remainingRect, paint);
        // 剩余部分
        RectF remainingRect2 = new RectF(margin + radius, margin + radius, width, height);
        canvas.drawRect(remainingRect2, paint);
    }
}
