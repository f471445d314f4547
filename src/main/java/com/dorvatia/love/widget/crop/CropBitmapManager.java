package com.dorvatia.love.widget.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;

/**
 * Decodes the crop screen's bitmaps; a decode can be stopped through its options
 * (BitmapFactory.Options#requestCancelDecode) while it runs.
 */
public final class CropBitmapManager {

    private static final CropBitmapManager INSTANCE = new CropBitmapManager();

    private CropBitmapManager() {
    }

    public static CropBitmapManager getInstance() {
        return INSTANCE;
    }

    public Bitmap decodeFileDescriptor(FileDescriptor fd, BitmapFactory.Options options) {
        if (options != null && options.mCancel) {
            return null;
        }
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }
}
