/*
 * Base for share channels that keeps the activity, reads share parameters from fixed Bundle keys,
 * and makes square thumbnails. Thumbnails are center-cropped to a square, scaled, and replaced by
 * the app icon when no usable image is given. The JPEG helpers turn bitmaps into bytes for
 * subclasses such as WeChatShareChannel.
 */
package com.dorvatia.love.modul.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.common.AppHelper;

import java.io.ByteArrayOutputStream;

public abstract class ShareChannelBase implements ShareChannel {

    protected Activity activity;

    public ShareChannelBase(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * These getters need a non-null args; a missing key yields null, or 0 from getMediaType.
     */
    protected String getUrl(Bundle args) {
        return args.getString("url");
    }

    protected String getTitle(Bundle args) {
        String title = args.getString("title");
        // Both a missing and an empty title fall back to the fixed default text.
        if (TextUtils.isEmpty(title)) {
            title = "我很喜欢，你觉得呢？";
        }

        return title;
    }

    protected String getDesc(Bundle args) {
        return args.getString("desc");
    }

    protected String getImgUrl(Bundle args) {
        return args.getString("imgUrl");
    }

    protected String getImgPath(Bundle args) {
        return args.getString("imgPath");
    }

    protected String getAudioUrl(Bundle args) {
        return args.getString("AUDIO_URL");
    }

    protected Bitmap getThumbnail(Bundle args, int size) {
        Bitmap bitmap = null;
        Bitmap img = getImage(args);
        if(img!=null&&!img.isRecycled()){
            if(img.getHeight()!=img.getWidth()){
                //非正方形 截图
                int side = Math.min(img.getWidth(),img.getHeight());
                // Center crop, e.g. a 300×200 image gives side 200 and origin (50, 0).
                img = Bitmap.createBitmap(img,(img.getWidth()-side)/2,(img.getHeight()-side)/2,side,side);
            }

            // The square is then scaled to size×size; a null or recycled image skips all this and
            // the app icon is returned.
            bitmap = Bitmap.createScaledBitmap(img, size, size, true);
        }
        if(bitmap==null){
            bitmap = AppHelper.getAppIcon();
        }

        return bitmap;
    }

    protected Bitmap getThumbnailWithinSize(Bundle args, int size, int maxBytes) {
        Bitmap result = null;
        Bitmap img = getImage(args);
        if(img!=null&&!img.isRecycled()){
            if(img.getHeight()!=img.getWidth()){
                //非正方形 截图
                int side = Math.min(img.getWidth(),img.getHeight());
                img = Bitmap.createBitmap(img,(img.getWidth()-side)/2,(img.getHeight()-side)/2,side,side);
            }

            try {
                result = Bitmap.createScaledBitmap(img, size, size, true);
                // Each size is measured as a quality-100 JPEG without recycling, so result stays
                // usable for the caller.
                int length = toJpegBytes(result, false).length;
                // 逐步缩小尺寸，直到压缩后的大小不超过 maxBytes
                while (length > maxBytes) {
                    // Each step drops 20 px, e.g. 400, 380, 360, until the encoded length is at
                    // most maxBytes.
                    size -= 20;
                    result = Bitmap.createScaledBitmap(img, size, size, true);
                    length = toJpegBytes(result, false).length;
                }
            } catch (Exception e) {
                // An exception leaves result at the last bitmap built, or null, and null becomes
                // the app icon below.
                e.printStackTrace();
            }
        }

        if(result == null){
            result = AppHelper.getAppIcon();
        }

        return result;
    }

    protected Bitmap getImage(Bundle args) {
        // The image entry must be a Bitmap parcelable; an absent key gives null.
        return args.getParcelable("image");
    }

    protected int getMediaType(Bundle args) {
        return args.getInt("type");
    }

    protected static byte[] toJpegBytes(Bitmap bitmap, boolean recycle) {
        return compressJpeg(bitmap, 100, recycle);
    }

    /**
     * Returns null for a null or recycled bitmap; the bitmap is recycled only on request and only
     * after compressing, and the bytes are copied out before the stream is closed.
     */
    protected static byte[] compressJpeg(Bitmap bitmap, int quality, boolean recycle) {
        if(bitmap!=null&&!bitmap.isRecycled()){
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            if (recycle) {
                bitmap.recycle();
            }
            byte[] bytes = os.toByteArray();
            try {
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bytes;
        }
        return null;
    }
}
