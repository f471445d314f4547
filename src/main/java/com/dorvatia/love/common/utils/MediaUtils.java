/*
 * Registers an image file in the external MediaStore images table, then asks the media scanner to
 * scan it.
 */
package com.dorvatia.love.common.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import java.io.File;

public class MediaUtils {
    /**
     * 插入本地相册, 以便Android进行相册的刷新
     */
    public static void addImageToGallery(Context context, File f, String filePath) {
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues newValues = new ContentValues(5);
            newValues.put(MediaStore.Images.Media.DISPLAY_NAME, f.getName());
            newValues.put(MediaStore.Images.Media.DATA, f.getPath());
            // MediaStore dates are in seconds, so the millisecond clock is divided by 1000.
            newValues.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
            newValues.put(MediaStore.Images.Media.SIZE, f.length());
            // The MIME type is always image/jpeg, whatever the file holds.
            newValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newValues);
            // The scan uses filePath, while the inserted row takes its name and path from f.
            String[] files = {filePath};
            MediaScannerConnection.scanFile(context, files, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
