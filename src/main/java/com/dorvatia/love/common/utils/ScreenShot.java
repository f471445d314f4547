package com.dorvatia.love.common.utils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.dorvatia.love.app.BitmapCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Screenshots of the live room: one frame of the screen through a media projection, the room's
 * user ids written on it for a report, saved to the album or sent as Base64 (JPEG).
 */
public final class ScreenShot {

    private ScreenShot() {
    }

    /** Takes one frame of the screen and hands it to the callback on the main thread. */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void capture(final int width, final int height, final MediaProjection projection, final BitmapCallback callback) {
        if (projection == null || width <= 0 || height <= 0) {
            return;
        }
        final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        final VirtualDisplay display = projection.createVirtualDisplay("screenshot", width, height, 1,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader r) {
                Image image = r.acquireLatestImage();
                if (image == null) {
                    return;
                }
                Image.Plane plane = image.getPlanes()[0];
                ByteBuffer buffer = plane.getBuffer();
                int rowPadding = plane.getRowStride() - plane.getPixelStride() * width;
                Bitmap padded = Bitmap.createBitmap(width + rowPadding / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
                padded.copyPixelsFromBuffer(buffer);
                Bitmap bitmap = Bitmap.createBitmap(padded, 0, 0, width, height);
                image.close();
                reader.setOnImageAvailableListener(null, null);
                display.release();
                reader.close();
                projection.stop();
                callback.onBitmap(bitmap);
            }
        }, new Handler(Looper.getMainLooper()));
    }

    /**
     * A copy of the screenshot with the host's and the guests' ids written in its top left
     * corner (on a dark band when withBackground), sized for the screen's width.
     */
    public static Bitmap drawRoomInfo(Bitmap source, String hostId, String guestId, String secondGuestId,
                                      int screenWidth, boolean withBackground) {
        if (source == null) {
            return null;
        }
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float textSize = Math.max(12f, screenWidth / 30f);
        paint.setTextSize(textSize);
        String[] lines = {"host: " + hostId, "guest: " + guestId, "guest2: " + secondGuestId};
        if (withBackground) {
            Paint band = new Paint();
            band.setColor(0x99000000);
            canvas.drawRect(0, 0, result.getWidth(), textSize * (lines.length + 1), band);
        }
        paint.setColor(Color.WHITE);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], textSize / 2, textSize * (i + 1.2f), paint);
        }
        return result;
    }

    /** Saves as a JPEG in the pictures folder; the file's path, or null when it can't be written. */
    public static String saveToAlbum(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        File file = new File(dir, "cp_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /** The bitmap as a Base64 JPEG, "" for none. */
    public static String toBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
