package com.zaltatro.dorvatia.allinone.base.common.utils;

import java.io.File;

/**
 * The file helpers of allinone.base.util.FileUtils, and a test for a file.
 */
public class FileUtils extends com.zaltatro.dorvatia.allinone.base.util.FileUtils {
    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }
}
