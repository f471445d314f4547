/*
 * Writes a 1600 by 900 JPEG to the cache directory and opens the crop activity on it. The test
 * taps 使用 and expects a 300 by 300 bitmap returned inline, then feeds that bitmap to Luban in
 * bitmap mode and checks where the output file lands, how large it is and how wide it decodes.
 * Both waits poll by sleeping and draining main-thread work through MainThread.idle, so results
 * posted back from the crop and the compression can arrive. Last, a crop activity started on a
 * file that was never written must finish at once with RESULT_CANCELED.
 */
package com.dorvatia.love.modul.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.common.luban.CompressListener;
import com.dorvatia.love.common.luban.Luban;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A picked photo is cut to the asked square by the crop screen, then compressed by Luban into a
 * JPEG under the size limit, as the profile pages do before an upload; a photo that can't be
 * opened ends the crop screen without a result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropAndCompressTest {

    @Test
    public void photoIsCroppedToTheAskedSizeAndCompressedForUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "shot.jpg");
        // The photo is wider than tall, so the 1:1 aspect asked below cannot be met without
        // cutting part of it away.
        Bitmap source = Bitmap.createBitmap(1600, 900, Bitmap.Config.ARGB_8888);
        // Fills every pixel with one colour, so the photo has content instead of the all-zero
        // pixels a new bitmap starts with.
        source.eraseColor(Color.rgb(200, 80, 120));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Quality 95 of 100; the try-with-resources closes the stream, so the file is complete
            // before the activity reads it.
            source.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }

        // The extras ask for a 1:1 crop output at 300 by 300 with scaling, and the size checks on
        // the result rely on outputX and outputY.
        Intent intent = new Intent(app, CropImageActivity.class).setData(Uri.fromFile(photo))
                .putExtra("aspectX", 1).putExtra("aspectY", 1).putExtra("outputX", 300).putExtra("outputY", 300)
                .putExtra("scale", true);
        // setup() runs create, start and resume, so the layout and its buttons exist before the
        // tap.
        ActivityController<CropImageActivity> crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup();
        // Searches the whole decor view for a button whose text is 使用 and clicks it.
        tap(crop.get().getWindow().getDecorView(), "使用");
        // Polls at most 3000 times at 20 ms, about 60 seconds, stopping as soon as the activity
        // finishes; each round drains posted main-thread work so callbacks from the crop's work
        // can run.
        for (int i = 0; i < 3000 && !crop.get().isFinishing(); i++) {
            Thread.sleep(20);
            MainThread.idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(crop.get()).getResultCode());
        Intent result = shadowOf(crop.get()).getResultIntent();
        // The crop is handed back inline: the action is inline-data and the bitmap rides in the
        // data extra instead of a saved file.
        assertEquals("inline-data", result.getAction());
        Bitmap cropped = result.getParcelableExtra("data");
        assertEquals(300, cropped.getWidth());
        assertEquals(300, cropped.getHeight());

        // The expected output folder, compared below with the parent of the file Luban writes.
        File dir = new File(app.getCacheDir(), "LubanImage");
        AtomicReference<File> compressed = new AtomicReference<>();
        AtomicReference<Throwable> failed = new AtomicReference<>();
        // ignoreBy(600) is the limit the assertions read as 600 KB; the listener only stores the
        // outcome in atomic references, so the polling loop on the test thread can see it.
        Luban.with(app).setSourceMode(Luban.CompressSourceMode.MODE_BITMAP).load(cropped)
                .setTargetDir(dir.getPath()).ignoreBy(600).setCompressListener(new CompressListener<File>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        compressed.set(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        failed.set(e);
                    }
                }).launch();
        // Stops on either outcome, or after about 60 seconds if neither arrives, in which case the
        // assertNotNull below fails.
        for (int i = 0; i < 3000 && compressed.get() == null && failed.get() == null; i++) {
            Thread.sleep(20);
            MainThread.idle();
        }
        assertNull(failed.get());
        File file = compressed.get();
        assertNotNull(file);
        assertTrue(file.isFile() && file.getParentFile().equals(dir));
        // 600 * 1024 = 614400 bytes is the upper bound; an empty file also fails.
        assertTrue(file.length() > 0 && file.length() <= 600 * 1024);
        // Compression keeps the 300-pixel width of the crop.
        assertEquals(300, BitmapFactory.decodeFile(file.getPath()).getWidth());

        // none.jpg is never written, so the crop screen has no photo to open.
        ActivityController<CropImageActivity> missing = Robolectric.buildActivity(CropImageActivity.class,
                new Intent(app, CropImageActivity.class).setData(Uri.fromFile(new File(app.getCacheDir(), "none.jpg")))).setup();
        assertTrue(missing.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(missing.get()).getResultCode());
    }

    /**
     * Walks the view tree depth first and clicks every Button whose text equals text, not only the
     * first; views that are neither a Button nor a ViewGroup are passed over.
     */
    private static void tap(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                tap(((ViewGroup) v).getChildAt(i), text);
            }
        }
    }
}
