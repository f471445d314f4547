/*
 * Deletes a file at a path and reports whether it was removed.
 */
package com.dorvatia.love.modul.recordvideo.util;

import android.os.Environment;

import java.io.File;

/**
 * Description 有关视频 文件删除的工具类
 */

public class FileUtil {
    private static final File storageDir =  Environment.getExternalStorageDirectory();
    private static String recordPath = "";
    private static String folderName = "JCamera";

    /**
     * Returns false both when nothing exists at path and when the deletion fails.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }
}
