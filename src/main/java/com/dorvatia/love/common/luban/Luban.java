/*
 * Collects the source, target folder, size limit and listener through chained setters; launch then
 * runs compress on the background executor. compress takes the bitmap or decodes the file, scales
 * it, encodes it as JPEG at falling quality and writes the bytes to a new file. launch calls
 * onStart on the calling thread. Success and failure are posted to the main thread through a
 * Handler, and any exception from compress, checked or unchecked, becomes onError.
 */
package com.dorvatia.love.common.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorvatia.love.common.thread.BackgroundExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Compresses an image before upload: the picture (a bitmap, or a file) is scaled so that its
 * long side is at most 1280 px and written as a JPEG into the target folder, lowering the quality
 * step by step until the file is at most the size limit (kB). The work runs in the background and
 * the listener hears the start, the compressed file, or the error, on the main thread.
 * (The short names a(...) are the same calls: a(context) with, a(mode), a(bitmap), a(dir),
 * a(size), a(listener), a() launch.)
 */
public class Luban {

    /** Where the picture comes from. */
    public enum CompressSourceMode {
        MODE_BITMAP,
        MODE_FILE
    }

    static final int MAX_SIDE = 1280;
    static final int MIN_QUALITY = 30;

    /**
     * Bound to the main looper, so results reach the listener on the main thread, whichever thread
     * called launch.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private CompressSourceMode mode = CompressSourceMode.MODE_BITMAP;
    private Bitmap bitmap;
    private File file;
    private String targetDir;
    private int maxSizeKb = 600;
    private CompressListener<File> listener;

    private Luban(Context context) {
        if (context != null) {
            // The default target is the app's cache folder; with a null context it stays null, and
            // compress fails unless setTargetDir supplies one.
            targetDir = context.getCacheDir().getAbsolutePath();
        }
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public static Luban a(Context context) {
        return with(context);
    }

    public Luban setCompressMode(CompressSourceMode mode) {
        this.mode = mode;
        return this;
    }

    public Luban setSourceMode(CompressSourceMode mode) {
        return setCompressMode(mode);
    }

    public Luban a(CompressSourceMode mode) {
        return setCompressMode(mode);
    }

    /**
     * Does not change the mode: after load(File) the file mode stays, and compress decodes the
     * file instead.
     */
    public Luban load(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public Luban a(Bitmap bitmap) {
        return load(bitmap);
    }

    public Luban load(File file) {
        this.file = file;
        this.mode = CompressSourceMode.MODE_FILE;
        return this;
    }

    public Luban setTargetDir(String dir) {
        // A null or empty folder is ignored, and the previous one is kept.
        if (!TextUtils.isEmpty(dir)) {
            this.targetDir = dir;
        }
        return this;
    }

    public Luban a(String dir) {
        return setTargetDir(dir);
    }

    /** The largest file size wanted, in kB. */
    public Luban setMaxSize(int kb) {
        this.maxSizeKb = kb;
        return this;
    }

    public Luban ignoreBy(int kb) {
        return setMaxSize(kb);
    }

    public Luban a(int kb) {
        return setMaxSize(kb);
    }

    public Luban setCompressListener(CompressListener<File> listener) {
        this.listener = listener;
        return this;
    }

    public Luban a(CompressListener<File> listener) {
        return setCompressListener(listener);
    }

    public void a() {
        launch();
    }

    public void launch() {
        if (listener != null) {
            // onStart runs on the thread that calls launch, before the work is queued.
            listener.onStart();
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final File result = compress();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess(result);
                            }
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onError(e);
                            }
                        }
                    });
                }
            }
        });
    }

    /** Does the work on the calling thread. */
    File compress() throws IOException {
        // In file mode with no file, the bitmap is used instead. A file that can't be decoded
        // gives null and so leads to the first IOException.
        Bitmap src = mode == CompressSourceMode.MODE_FILE && file != null ? decode(file) : bitmap;
        if (src == null) {
            throw new IOException("no image to compress");
        }
        if (TextUtils.isEmpty(targetDir)) {
            throw new IOException("no target folder");
        }
        File dir = new File(targetDir);
        // Failing to create a missing folder is an error; an existing path is used as it is.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        Bitmap scaled = scale(src);
        byte[] bytes;
        // Tries quality 90, 80 and so on down to 30, stopping at the first size within the limit.
        // For example, with the 600 kB default, 900 kB at 90 and 550 kB at 80 stops at 80. After
        // 30 the last bytes are kept, even if they are still too large. The limit is computed in
        // long, so large kB values don't overflow.
        int quality = 90;
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
            bytes = out.toByteArray();
            quality -= 10;
        } while (bytes.length > maxSizeKb * 1024L && quality >= MIN_QUALITY);
        // Only a bitmap made by scale is recycled here; the source bitmap is not.
        if (scaled != src) {
            scaled.recycle();
        }
        // The name joins the current time in milliseconds and a random number from 0 to 999.
        File target = new File(dir, System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(target)) {
            fos.write(bytes);
        }
        return target;
    }

    private static Bitmap decode(File f) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getAbsolutePath(), options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // The sample size doubles while the halved size would still reach 1280, so a large source
        // decodes with a long side of at least 1280. For example, 4000 px gives size 2 and 2000
        // px, which scale then brings down to 1280.
        while (longSide / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(f.getAbsolutePath(), options);
    }

    private static Bitmap scale(Bitmap src) {
        int longSide = Math.max(src.getWidth(), src.getHeight());
        if (longSide <= MAX_SIDE) {
            return src;
        }
        float ratio = (float) MAX_SIDE / longSide;
        // Both sides use the same ratio and are rounded: 2000×1500 becomes 1280×960.
        return Bitmap.createScaledBitmap(src, Math.round(src.getWidth() * ratio), Math.round(src.getHeight() * ratio), true);
    }
}
