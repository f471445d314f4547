/*
 * Exposes the storage root as an absolute path and delegates named folders to StorageUtils.
 */
package com.zaltatro.dorvatia.core.common.util;

import android.content.Context;

import com.zaltatro.dorvatia.core.common.storage.StorageUtils;

import java.io.File;

/**
 * The app's storage root and named folders in it.
 */
public class StorageUtil {
    /**
     * Uses the same external-or-internal choice as StorageUtils.root. This method does not create
     * the folder.
     */
    public static String getRootDir(Context context) {
        File ext = context.getExternalFilesDir(null);
        return (ext != null ? ext : context.getFilesDir()).getAbsolutePath();
    }

    public static File getDir(Context context, String name) {
        return StorageUtils.getDir(context, name);
    }
}
