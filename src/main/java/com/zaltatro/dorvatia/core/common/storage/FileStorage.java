/*
 * Returns a named folder under the app's internal files and creates it when it is missing.
 */
package com.zaltatro.dorvatia.core.common.storage;

import android.content.Context;

import java.io.File;

/**
 * Named folders under the app's files.
 */
public class FileStorage {
    public static File getFile(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }
}
