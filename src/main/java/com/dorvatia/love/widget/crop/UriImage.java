/*
 * Wraps a Uri as an ImageSource for the crop widget, reading pixels through a file descriptor and
 * orientation through EXIF. decodeBitmap is the shared path for decode and getThumbnail: it opens
 * a descriptor, lets ImageUtils decode it within a width and pixel budget, then can rotate the
 * result by getRotation and recycle the unrotated bitmap. Decode failures are logged and give
 * null, and EXIF read errors give a rotation of 0.
 */
package com.dorvatia.love.widget.crop;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.dorvatia.love.core.utils.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

class UriImage implements ImageSource {

    private final Uri uri;
    private final CropConfig config;
    private final ContentResolver resolver;

    UriImage(final CropConfig config, final ContentResolver resolver, final Uri uri) {

        this.config = config;
        this.resolver = resolver;
        this.uri = uri;

    }

    /**
     * Read the rotation degrees of this photo
     *
     * @return the rotation degrees
     */
    public int getRotation() {
        // The stream-based ExifInterface constructor needs API 24, so only content Uris on N and
        // later read EXIF from a stream. Everything else, including content Uris on older
        // versions, is read through uri.getPath().
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return readContentExifRotation();
        }
        return readExifRotation(getPath());
    }

    @TargetApi(Build.VERSION_CODES.N)
    private int readContentExifRotation() {
        InputStream in = null;
        try {
            in = resolver.openInputStream(uri);
            // openInputStream may return null, which is treated as an unrotated image rather than
            // an error.
            if (in == null) {
                return 0;
            }
            return rotationOf(new ExifInterface(in));
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * A null or empty path and any IOException from reading the file both give 0.
     */
    public static int readExifRotation(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        try {
            return rotationOf(new ExifInterface(filePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static int rotationOf(ExifInterface exif) {
        int rotation = 0;
        // A missing orientation tag defaults to normal. Flip and transpose orientations match no
        // case and also give 0; for example ORIENTATION_ROTATE_270 gives 270, while
        // ORIENTATION_TRANSVERSE gives 0.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                // Default case, image is not rotated
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
        }
        return rotation;
    }

    @Override
    public String getPath() {
        return uri.getPath();
    }

    private ParcelFileDescriptor openDescriptor() {
        try {
            final String scheme = uri.getScheme();
            // File Uris are opened directly from their path in read-only mode, and other schemes
            // go through the resolver in "r" mode. A FileNotFoundException from either gives null,
            // which is passed straight to the decoder.
            if (scheme.equals(ContentResolver.SCHEME_FILE)) {
                final String path = uri.getPath();
                return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            } else {
                return resolver.openFileDescriptor(uri, "r");
            }
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public Bitmap decode(int maxWidth, int maxPixels) {
        return decodeBitmap(maxWidth, maxPixels, true, false);
    }

    public Bitmap decodeRotated(int maxWidth, int maxPixels, boolean rotate) {
        return decodeBitmap(maxWidth, maxPixels, rotate, false);
    }

    public Bitmap decodeBitmap(int maxWidth, int maxPixels, boolean rotate, boolean isNullInvalid) {
        try {
            // isNullInvalid is forwarded unchanged to ImageUtils.decodeDescriptor; this method
            // itself only tests the result for null.
            final Bitmap bmp = ImageUtils.decodeDescriptor(maxWidth, maxPixels,
                    openDescriptor(), isNullInvalid);
            Bitmap rotated;
            if ((bmp != null) && rotate) {
                rotated = ImageUtils.rotateBitmap(bmp, getRotation());
                // Only a distinct original is recycled. If rotateBitmap returned the same object,
                // recycling it would hand the caller a recycled bitmap.
                if (bmp != rotated) {
                    bmp.recycle();
                }
                return rotated;
            } else
                return bmp;

        } catch (final Exception e) {
            // Any exception from opening, decoding or rotating is logged and becomes a null
            // result.
            Log.e("UriImage", "got exception decoding bitmap ", e);
        }
        return null;
    }

    @Override
    public String getUriString() {
        return uri.toString();
    }

    @Override
    public Bitmap getThumbnail(boolean rotate) {
        // Caps thumbnails at 2048 pixels wide and 2048 * 2048 = 4,194,304 pixels in total.
        return decodeRotated(2048, 2048 * 2048, rotate);
    }

    @Override
    public long getFileSize() {
        return 0;
    }

}
