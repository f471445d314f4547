package com.dorvatia.love.widget.crop;

import android.graphics.Bitmap;

/**
 * An image that can be cropped: where it is, and its pixels (turned upright when asked).
 */
public interface ImageSource {

    String getPath();

    String getUriString();

    long getFileSize();

    /** The image decoded to at most maxWidth wide and maxPixels in all, upright. */
    Bitmap decode(int maxWidth, int maxPixels);

    /** A large preview of the image, turned upright when rotate is set. */
    Bitmap getThumbnail(boolean rotate);

    /** The image to crop or upload; null when it can't be decoded. */
    default Bitmap getBitmap(boolean rotate) {
        return getThumbnail(rotate);
    }
}
