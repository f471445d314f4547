/*
 * Image helpers for the crop flow. They decode a content Uri or file descriptor at a reduced
 * sample size, rotate, and scale and centre-crop to a target size. They also run a job behind a
 * progress dialog tied to a CropMonitoredActivity's lifecycle. rotateBitmap, and resizeAndCrop
 * when doRecycle is set, recycle the input once a different bitmap comes back, so callers should
 * keep only the returned one.
 */
package com.dorvatia.love.core.utils;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.dorvatia.love.widget.crop.CropBitmapManager;
import com.dorvatia.love.widget.crop.CropMonitoredActivity;
import com.zaltatro.dorvatia.core.common.http.multitask.facade.TaskFacade;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.IOException;

public class ImageUtils {
    private static final int IMAGE_MAX_SIZE = 2048;

    /**
     * 旋转Bitmap(避免内存溢出)
     *
     * @return 经过旋转后的 Bitmap 对象
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            // Rotates the whole source about its centre.
            m.setRotate(degrees, (float) bitmap.getWidth() / 2,
                    (float) bitmap.getHeight() / 2);
            try {
                Bitmap rotated = BitmapUtils.createTransformedBitmap(bitmap, 0, 0,
                        bitmap.getWidth(),
                        bitmap.getHeight(), m, true);
                // A different object means a new bitmap was made, so the input is recycled and the
                // caller must switch to the returned one.
                if (bitmap != rotated) {
                    bitmap.recycle();
                    bitmap = rotated;
                }
            } catch (OutOfMemoryError ex) {
                // We have no memory to rotate. Return the original bitmap.
            }
        }
        return bitmap;
    }

    public static int computeSampleSize(BitmapFactory.Options options) {
        int w = options.outWidth;
        int h = options.outHeight;
        // The sample size is the long side divided by 2048, truncated: 5000*3000 gives 2, while
        // 4000*3000 gives 1 and is decoded at full size.
        if (w > IMAGE_MAX_SIZE || h > IMAGE_MAX_SIZE) {
            if (w >= h) {
                return w / IMAGE_MAX_SIZE;
            } else {
                return h / IMAGE_MAX_SIZE;
            }
        } else {
            return 1;
        }
    }


    /**
     * Produces a targetWidth*targetHeight bitmap. If outDrewSize is false and the source is
     * smaller than the target on either side, it is drawn unscaled and centred on a blank canvas.
     * Otherwise it is scaled to cover the target, unless the factor is 0.9 to 1.0, and the centred
     * excess is cropped. The matrix m is overwritten whenever scaling happens.
     */
    public static Bitmap resizeAndCrop(Matrix m, Bitmap src, int targetWidth, int targetHeight,
                                       boolean outDrewSize, boolean doRecycle) {
        int deltaX = src.getWidth() - targetWidth;
        int deltaY = src.getHeight() - targetHeight;
        if (!outDrewSize && (deltaX < 0 || deltaY < 0)) {
            Bitmap target = BitmapUtils.createBlankBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(target);

            // For a 100*300 source and a 200*200 target: deltaX = -100 and deltaY = 100, so dstX =
            // 0, dstY = 50, and srcR = (0, 50, 100, 250), a 100*200 strip.
            int dstX = Math.max(0, deltaX / 2);
            int dstY = Math.max(0, deltaY / 2);
            Rect srcR = new Rect(dstX, dstY,
                    dstX + Math.min(targetWidth, src.getWidth()),
                    dstY + Math.min(targetHeight, src.getHeight()));

            int dstWidth = srcR.width();
            int dstHeight = srcR.height();

            int left = (targetWidth - dstWidth) / 2;
            int top = (targetHeight - dstHeight) / 2;
            // Continuing that trace, left = 50 and top = 0, so dstR = (50, 0, 150, 200): the strip
            // is centred with empty margins on both sides.
            Rect dstR = new Rect(left, top, targetWidth - left, targetHeight - top);

            canvas.drawBitmap(src, srcR, dstR, null);
            if (doRecycle) {
                src.recycle();
            }

            return target;
        }
        float srcWidth = src.getWidth();
        float srcHeight = src.getHeight();
        float dstWidth = targetWidth;
        float dstHeight = targetHeight;
        Matrix tmpM = null;
        // A source wider than the target ratio is matched by height and cropped in width: 1000*500
        // for 200*200 gets ratio 0.4, scales to 400*200 and is cropped from x = 100.
        if ((srcWidth / srcHeight) > (dstWidth / dstHeight)) {
            // crop width
            float ratio = dstHeight / srcHeight;
            // A factor from 0.9 to 1.0 skips scaling and lets the crop trim up to about a tenth of
            // extra size; enlarging factors above 1.0 are always applied.
            if (ratio < 0.9F || ratio > 1.0F) {
                m.setScale(ratio, ratio);
                tmpM = m;
            } else {
                tmpM = null;
            }
        } else {
            // crop height
            float ratio = dstWidth / srcWidth;
            if (ratio < 0.9F || ratio > 1.0F) {
                m.setScale(ratio, ratio);
                tmpM = m;
            } else {
                tmpM = null;
            }
        }
        Bitmap scaled;
        if (tmpM != null) {
            scaled = BitmapUtils.createTransformedBitmap(src, 0, 0,
                    src.getWidth(), src.getHeight(), tmpM, true);
        } else {
            scaled = src;
        }
        if (doRecycle && scaled != src) {
            src.recycle();
        }

        // The deltas are clamped at 0 so the crop origin never goes negative.
        deltaX = Math.max(0, scaled.getWidth() - targetWidth);
        deltaY = Math.max(0, scaled.getHeight() - targetHeight);
        Bitmap cropped = BitmapUtils.cropBitmap(scaled, deltaX / 2, deltaY / 2, targetWidth, targetHeight);
        if (cropped != scaled) {
            // scaled is recycled when it is an intermediate, or when it is src and the caller allowed
            // recycling.
            if (doRecycle || scaled != src) {
                scaled.recycle();
            }
        }
        return cropped;
    }

    /**
     * Swallows every Throwable from close, so cleanup in a finally block cannot replace the
     * original outcome.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable t) {
            // Do nothing
        }
    }

    public static void closeQuietly(ParcelFileDescriptor descriptor) {
        try {
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (Throwable t) {
            // Do nothing
        }
    }

    /**
     * Opens the uri read-only and returns null if it cannot be opened; useNewOut picks fresh
     * Options, otherwise decodeFileDescriptor creates its own.
     */
    public static Bitmap decodeUri(
            int targetWidth, int targetHeight, Uri uri,
            ContentResolver resolver, boolean useNewOut) {
        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = resolver.openFileDescriptor(uri, "r");
            BitmapFactory.Options options =
                    useNewOut ? newDecodeOptions() : null;
            return decodeFileDescriptor(targetWidth, targetHeight, uri, resolver, descriptor, options);
        } catch (IOException e) {
            return null;
        } finally {
            ImageUtils.closeQuietly(descriptor);
        }
    }

    /**
     * The descriptor passed in is closed by decodeFileDescriptor before this returns, so the
     * caller must not reuse it.
     */
    public static Bitmap decodeDescriptor(
            int targetWidth, int targetHeight,
            ParcelFileDescriptor descriptor, boolean useNewOut) {
        return decodeFileDescriptor(targetWidth, targetHeight, null, null, descriptor, useNewOut ? newDecodeOptions() : null);
    }

    public static Bitmap decodeFileDescriptor(int targetWidth, int targetHeight, Uri uri, ContentResolver resolver,
                                              ParcelFileDescriptor descriptor, BitmapFactory.Options options) {
        try {
            // A descriptor that is passed in is used as is; uri and resolver are only needed when
            // it is null.
            if (descriptor == null) {
                descriptor = openDescriptor(uri, resolver);
            }
            if (descriptor == null) {
                return null;
            }

            if (options == null) {
                options = new BitmapFactory.Options();
            }

            FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
            // The first pass reads only the dimensions into outWidth and outHeight, which
            // computeSampleSize needs.
            options.inJustDecodeBounds = true;
            Bitmap b = CropBitmapManager.getInstance().decodeFileDescriptor(fileDescriptor, options);
            if (b != null) {
                b.recycle();
            }
            // mCancel means decoding was cancelled through the options, and -1 dimensions mean the
            // data could not be read as an image; both return null.
            if (options.mCancel || options.outWidth == -1
                    || options.outHeight == -1) {
                return null;
            }
            options.inSampleSize = computeSampleSize(options);

            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            b = CropBitmapManager.getInstance().decodeFileDescriptor(fileDescriptor, options);

            return b;
        } catch (OutOfMemoryError ex) {
            Log.e("Util", "Got oom exception ", ex);
        } finally {
            ImageUtils.closeQuietly(descriptor);
        }
        return null;
    }

    private static ParcelFileDescriptor openDescriptor(Uri uri,
                                                       ContentResolver resolver) {
        try {
            return resolver.openFileDescriptor(uri, "r");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Null-safe string equality: two nulls are equal, and one null is not.
     */
    public static boolean isEqual(String s1, String s2) {
        // 引用相同时直接返回 true
        return s1 == s2 || (s1 != null && s1.equals(s2));
    }

    /**
     * Shows a non-cancelable indeterminate ProgressDialog, with progressStr as the title and okStr
     * as the message, then queues the job through TaskFacade with priority 2. Does nothing when
     * the activity is already finishing.
     */
    public static void runWithProgress(CropMonitoredActivity activity, final String progressStr, final String okStr, final Runnable job, final Handler handler) {
        if (activity.isFinishing()) {
            return;
        }
        final ProgressDialog dialog = ProgressDialog.show(activity, progressStr, okStr, true, false);
        TaskFacade.executeIoWithPriority(2, new DialogTask(activity, job, dialog, handler));
    }

    /**
     * Returns fresh default Options on each call, so decode settings are not shared between calls.
     */
    public static BitmapFactory.Options newDecodeOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        return options;
    }

    /**
     * Ties the dialog to the activity's lifecycle: it listens from construction until
     * dismissRunnable unregisters it, hides the dialog while the activity is stopped and shows it
     * again on start.
     */
    private static class DialogTask extends CropMonitoredActivity.LifeCycleAdapter implements Runnable {
        private final Runnable dismissRunnable = new Runnable() {
            @Override
            public void run() {

                // Unregistering first stops later start events from showing a dialog that has
                // already been dismissed.
                activity.removeLifeCycleListener(DialogTask.this);

                if (dialog.getWindow() != null)
                    dialog.dismiss();
            }
        };

        private final CropMonitoredActivity activity;
        private final ProgressDialog dialog;
        private final Runnable task;
        private final Handler handler;

        public DialogTask(CropMonitoredActivity activity, Runnable task, ProgressDialog dialog, Handler handler) {
            this.activity = activity;
            this.dialog = dialog;
            this.task = task;
            activity.addLifeCycleListener(this);
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                task.run();
            } finally {
                // Runs in finally, so the dialog is dismissed even if the job throws; dismissal
                // runs on the handler's thread, not the thread running the job.
                handler.post(dismissRunnable);
            }
        }

        @Override
        public void onActivityDestroyed(CropMonitoredActivity activity) {
            // On destroy, the dialog is dismissed at once and any dismiss already posted is
            // dropped so it does not run twice; the job itself keeps running.
            dismissRunnable.run();
            handler.removeCallbacks(dismissRunnable);
        }

        @Override
        public void onActivityStopped(CropMonitoredActivity activity) {
            dialog.hide();
        }

        @Override
        public void onActivityStarted(CropMonitoredActivity activity) {
            dialog.show();
        }
    }

}
