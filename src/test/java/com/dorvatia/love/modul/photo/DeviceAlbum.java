/*
 * A content provider that keeps image rows in memory, so a test can fill the device's image store
 * and the app's album queries read them back. addImage can write a small file and then inserts a
 * row through the application's content resolver, which reaches this provider once it is
 * registered under the MediaStore authority. insert numbers each row, and query returns every row
 * in insert order with the columns asked for. Deleting and updating change nothing.
 */
package com.dorvatia.love.modul.photo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Test device: its album, the device's image store (MediaStore's images), put on the device with
 * {@code Robolectric.setupContentProvider(DeviceAlbum.class, MediaStore.AUTHORITY)}: the rows
 * inserted, each with the columns asked for.
 */
public class DeviceAlbum extends ContentProvider {
    /**
     * The rows in insert order; each provider instance has its own list.
     */
    private final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The id is taken before the add, so rows are numbered 1, 2, 3 and so on; the third insert
        // gets id 3.
        values.put(MediaStore.Images.Media._ID, rows.size() + 1);
        rows.add(values);
        // The returned URI ends in the new row count, which equals the id just given, for example
        // ".../3".
        return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Selection, arguments and sort order are ignored: every row comes back, in insert order.
        MatrixCursor c = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // A column the row never had, such as one not set by addImage, comes back as null.
                values[i] = row.get(projection[i]);
            }
            c.addRow(values);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is reported as a JPEG image.
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Nothing is removed; zero rows are reported.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Nothing is changed; zero rows are reported.
        return 0;
    }

    /** Adds the image file to the album (write: the file is written first, else it is left as it is). */
    public static void addImage(File file, boolean write) throws Exception {
        // With write false no file is made, so the row can point at a path that does not exist.
        if (write) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), ("jpeg of " + file.getName()).getBytes());
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // Size, width, height and type are the same fixed values for every image; only the path
        // differs.
        v.put(MediaStore.Images.Media.SIZE, 1000L);
        v.put(MediaStore.Images.Media.WIDTH, 800);
        v.put(MediaStore.Images.Media.HEIGHT, 600);
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // This goes through the resolver, so the provider must be set up before the first call.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }
}
