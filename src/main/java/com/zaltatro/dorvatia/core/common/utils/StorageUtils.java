package com.zaltatro.dorvatia.core.common.utils;

import android.content.Context;

import java.io.File;

/**
 * Folders under the app's cache.
 */
public class StorageUtils {
    /** cacheDir/name, created when missing. */
    public static File getCacheDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }
}
