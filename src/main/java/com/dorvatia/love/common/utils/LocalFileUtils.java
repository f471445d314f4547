/*
 * Adds a path-based existence check to FileHelper; a null or empty path counts as missing.
 */
package com.dorvatia.love.common.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * Local file helpers.
 */
public final class LocalFileUtils extends FileHelper {

    private LocalFileUtils() {
    }

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
