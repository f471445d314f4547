package com.zaltatro.dorvatia.allinone.base.log.service;

import android.content.Context;

import java.io.File;

/**
 * The log's folders and their clean-up.
 */
public class LogUtils {
    /** The app's cache folder (external when mounted). */
    public static String getCacheDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }

    /** A folder under the app's files for the log. */
    public static String getDiskCacheDir(Context context, String path) {
        File dir = new File(context.getFilesDir(), path);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Deletes the folder's files older than the given days (0: all), then empty folders. */
    public static void deleteDir(String path, int keepDays) {
        if (path == null) {
            return;
        }
        delete(new File(path), System.currentTimeMillis() - keepDays * 24L * 3600 * 1000, keepDays == 0);
    }

    private static void delete(File f, long before, boolean all) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c, before, all);
            }
        }
        if (all || f.lastModified() < before || (f.isDirectory() && f.list() != null && f.list().length == 0)) {
            f.delete();
        }
    }
}
