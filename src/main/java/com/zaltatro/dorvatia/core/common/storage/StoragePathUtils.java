package com.zaltatro.dorvatia.core.common.storage;

import android.content.Context;

import java.io.File;

/**
 * The cache folder, external when asked for and mounted.
 */
public class StoragePathUtils {
    public static File getCacheDir(Context context, boolean preferExternal) {
        File dir = preferExternal ? context.getExternalCacheDir() : null;
        return dir != null ? dir : context.getCacheDir();
    }
}
