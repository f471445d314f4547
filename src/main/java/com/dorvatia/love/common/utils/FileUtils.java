/*
 * Deletes a file or a whole folder tree, and checks whether a path exists.
 */
package com.dorvatia.love.common.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * 文件相关的工具
 */
public class FileUtils {
    public static void deleteRecursively(File dir) {
        try {
            // Null or missing input does nothing.
            if (dir == null || !dir.exists()) {
                return;
            }

            if (!dir.isDirectory()) {
                dir.delete();
                return;
            }

            // If listing fails the folder is kept; otherwise children go first, so the final
            // delete meets an empty folder.
            String list[] = dir.list();
            if (list == null) {
                return;
            }

            for (int i = 0; i < list.length; i++) {
                File f = new File(dir, list[i]);
                if (f.isDirectory()) {
                    deleteRecursively(f);
                } else {
                    f.delete();
                }
            }
            dir.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean fileExists(String fileName) {
        return !TextUtils.isEmpty(fileName) && new File(fileName).exists();
    }
}
