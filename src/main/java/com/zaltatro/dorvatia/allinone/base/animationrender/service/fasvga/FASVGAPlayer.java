/*
 * Times SVGA plays from the movie's own frame data. play() stops any earlier loops and finds the
 * file, then reads fps and frame count to set the loop length, and calls start(). start() posts
 * loopEnd on the main looper, and loopEnd counts the loops down, posting itself again until the
 * last one. prepared and playing gate the calls, so start() does something only after a successful
 * play() and before clear(). Resource errors go to onError on the thread that called play().
 */
package com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.bean.SVGAConfigModel;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.callback.SVGAPlayCallback;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.dynamic.SVGADynamicConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Plays a downloaded SVGA animation on the main thread. It reads the movie's frame rate and
 * frame count from the file (SVGA 1.x: a zip with movie.spec; 2.x: zlib-compressed protobuf,
 * MovieEntity.params = 2, MovieParams.fps = 3, .frames = 4) and runs the loops for that long,
 * reporting start, each repeat, finishing and finish. Drawing the vector frames is left to a
 * renderer this build has not got: nothing is drawn into the view group.
 */
public class FASVGAPlayer {
    private final ViewGroup container;
    /**
     * loopEnd and its callbacks always run on the main thread; onStart and onError run on
     * whichever thread calls play() or start().
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SVGAPlayCallback callback;
    /**
     * Kept at 1 or more by setRepeatCount, so a play always runs at least one loop.
     */
    private int repeatCount = 1;
    private long loopMillis;
    /**
     * Counts down from repeatCount in loopEnd.
     */
    private int loopsLeft;
    private boolean prepared;
    private boolean playing;
    private boolean mute;
    private Map<String, String> textMap = new HashMap<>();
    private Map<String, Bitmap> imageMap = new HashMap<>();
    private SVGADynamicConfig dynamicConfig;

    /**
     * With a repeat count of 3 the order is onStart, then onRepeat after the 1st loop and after
     * the 2nd, then onFinishing and onFinish after the 3rd. onRepeat fires repeatCount-1 times.
     */
    private final Runnable loopEnd = new Runnable() {
        @Override
        public void run() {
            // A run that is still pending after stopLoops() ends here without any callback.
            if (!playing) {
                return;
            }
            loopsLeft--;
            if (loopsLeft > 0) {
                if (callback != null) {
                    callback.onRepeat();
                }
                handler.postDelayed(this, loopMillis);
            } else {
                playing = false;
                if (callback != null) {
                    callback.onFinishing();
                    callback.onFinish();
                }
            }
        }
    };

    public FASVGAPlayer(ViewGroup container) {
        this.container = container;
    }

    public void setCallback(SVGAPlayCallback callback) {
        this.callback = callback;
    }

    public void play(SVGAConfigModel model, int repeat) {
        // Stops first so a pending loopEnd from the earlier play cannot count down this play's
        // loops. The repeat count is set before start() reads it.
        stopLoops();
        setRepeatCount(repeat);
        File file = model == null ? null : findFile(model);
        if (file == null || !file.isFile()) {
            fail(SVGAException.SCENE_RESOURCE, new FileNotFoundException("no svga file for " + (model == null ? null : model.dirPath)));
            return;
        }
        try {
            int[] movie = readMovie(file);
            if (movie[0] <= 0 || movie[1] <= 0) {
                throw new IOException("no frames in " + file.getName());
            }
            // One loop lasts frames/fps seconds: fps 20 and 50 frames give 2500 ms. The
            // multiplication is done in long, and the result is never less than 1 ms.
            loopMillis = Math.max(1L, movie[1] * 1000L / movie[0]);
        } catch (Exception e) {
            fail(SVGAException.SCENE_RESOURCE, e);
            return;
        }
        prepared = true;
        start();
    }

    public void start() {
        // Returns without effect before a successful play(), after clear(), or while a play is
        // already running.
        if (!prepared || playing) {
            return;
        }
        playing = true;
        loopsLeft = repeatCount;
        if (callback != null) {
            callback.onStart();
        }
        handler.postDelayed(loopEnd, loopMillis);
    }

    public void setRepeatCount(int count) {
        repeatCount = Math.max(1, count);
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setTextMap(Map<String, String> textMap) {
        // Null becomes an empty map, so destroy() can always call clear() on it.
        this.textMap = textMap == null ? new HashMap<String, String>() : textMap;
    }

    public void setImageMap(Map<String, Bitmap> imageMap) {
        this.imageMap = imageMap == null ? new HashMap<String, Bitmap>() : imageMap;
    }

    public void setDynamicConfig(SVGADynamicConfig dynamicConfig) {
        this.dynamicConfig = dynamicConfig;
    }

    /**
     * Stops the loops without onFinishing or onFinish.
     */
    public void clear() {
        stopLoops();
        prepared = false;
    }

    /**
     * Clears the maps passed to setTextMap and setImageMap themselves, since those setters keep
     * the caller's reference.
     */
    public void destroy() {
        clear();
        callback = null;
        textMap.clear();
        imageMap.clear();
        dynamicConfig = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getLoopMillis() {
        return loopMillis;
    }

    private void stopLoops() {
        playing = false;
        handler.removeCallbacks(loopEnd);
    }

    private void fail(int scene, Throwable cause) {
        if (callback != null) {
            callback.onError(new SVGAException(scene, cause));
        }
    }

    /**
     * Tries three places in order: dirPath itself when it is a file, then svgaFile inside the
     * folder, then the first ".svga" file the listing returns.
     */
    private static File findFile(SVGAConfigModel model) {
        if (model.dirPath == null) {
            return null;
        }
        File dir = new File(model.dirPath);
        if (dir.isFile()) {
            return dir;
        }
        if (model.svgaFile != null) {
            File f = new File(dir, model.svgaFile);
            if (f.isFile()) {
                return f;
            }
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(".svga")) {
                    return f;
                }
            }
        }
        return null;
    }

    /** {fps, frames} of the movie. */
    static int[] readMovie(File file) throws Exception {
        byte[] data = readAll(file);
        if (data.length > 4 && data[0] == 'P' && data[1] == 'K') {
            try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(data))) {
                ZipEntry e;
                while ((e = zip.getNextEntry()) != null) {
                    if ("movie.spec".equals(e.getName())) {
                        // Missing fps or frames read as 0, which play() rejects as a resource
                        // error.
                        JSONObject movie = new JSONObject(new String(readAll(zip), "UTF-8")).getJSONObject("movie");
                        return new int[]{movie.optInt("fps"), movie.optInt("frames")};
                    }
                }
            }
            throw new IOException("no movie.spec");
        }
        byte[] proto = inflate(data);
        return readParams(proto == null ? data : proto);
    }

    private static byte[] inflate(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // Returns null for truncated data or data that needs a preset dictionary, so the
                // caller falls back to the raw bytes.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return null;
                }
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            inflater.end();
        }
    }

    /**
     * Walks the top-level fields until the first length-delimited field 2, then reads only the
     * varint fields 3 and 4 inside it. For example, the bytes 12 04 18 14 20 32 give key 0x12,
     * which is field 2 with wire 2, and length 4. Next comes key 0x18, field 3, with value 0x14 =
     * 20 fps, and then key 0x20, field 4, with value 0x32 = 50 frames.
     */
    private static int[] readParams(byte[] movie) throws IOException {
        int[] pos = {0};
        while (pos[0] < movie.length) {
            long key = varint(movie, pos);
            // A protobuf key packs the field number above the low 3 bits, and the wire type in
            // those bits.
            int field = (int) (key >>> 3);
            int wire = (int) (key & 7);
            if (field == 2 && wire == 2) {
                int len = (int) varint(movie, pos);
                int end = pos[0] + len;
                int fps = 0;
                int frames = 0;
                while (pos[0] < end) {
                    long k = varint(movie, pos);
                    int f = (int) (k >>> 3);
                    int w = (int) (k & 7);
                    if (w == 0) {
                        long v = varint(movie, pos);
                        if (f == 3) {
                            fps = (int) v;
                        } else if (f == 4) {
                            frames = (int) v;
                        }
                    } else {
                        // Inner fields that are not varints are skipped by length, so their fields
                        // 3 and 4 are never read.
                        skip(movie, pos, w);
                    }
                }
                return new int[]{fps, frames};
            }
            skip(movie, pos, wire);
        }
        // Reached when a skip runs past the end or no field 2 is found.
        throw new IOException("no movie params");
    }

    /**
     * Reads 7 bits per byte, lowest group first, while the high bit is set. For example, AC 02
     * gives 0x2C + (2<<7) = 300. Running out of bytes, or reading more than 10 bytes, throws.
     */
    private static long varint(byte[] b, int[] pos) throws IOException {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            if (pos[0] >= b.length) {
                throw new IOException("truncated");
            }
            int x = b[pos[0]++] & 0xff;
            result |= (long) (x & 0x7f) << shift;
            if ((x & 0x80) == 0) {
                return result;
            }
        }
        throw new IOException("bad varint");
    }

    /**
     * Handles wire types 0, 1, 2 and 5; group types 3 and 4 throw. The position may land past the
     * end, and that ends the caller's loop.
     */
    private static void skip(byte[] b, int[] pos, int wire) throws IOException {
        switch (wire) {
            case 0:
                varint(b, pos);
                break;
            case 1:
                pos[0] += 8;
                break;
            case 2:
                int len = (int) varint(b, pos);
                pos[0] += len;
                break;
            case 5:
                pos[0] += 4;
                break;
            default:
                throw new IOException("bad wire type " + wire);
        }
    }

    private static byte[] readAll(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            return readAll(in);
        }
    }

    /**
     * Stops when read returns 0 or -1; given the ZipInputStream, it reads only the current entry.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
