/*
 * Resolves named folders under the app's storage root and creates each folder on access. The root
 * is the external files folder, or the internal one when there is none. The getter names are
 * aliases for getDir.
 */
package com.zaltatro.dorvatia.core.common.storage;

import android.content.Context;

import java.io.File;

/**
 * The app's folders: files it keeps (external files when mounted, else internal) and downloads.
 */
public class StorageUtils {

    private static File root(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files folder is used instead.
        File ext = context.getExternalFilesDir(null);
        return ext != null ? ext : context.getFilesDir();
    }

    private static File made(File dir) {
        // mkdirs also returns false when the folder already exists, so its result is ignored and
        // the path is returned either way.
        dir.mkdirs();
        return dir;
    }

    public static File getDir(Context context, String name) {
        return made(new File(root(context), name));
    }

    /**
     * Alias for getDir.
     */
    public static File getDirectory(Context context, String name) {
        return getDir(context, name);
    }

    /**
     * Alias for getDir.
     */
    public static File getStorageDir(Context context, String name) {
        return getDir(context, name);
    }

    public static File getDownloadDir(Context context) {
        return getDir(context, "download");
    }
}
