/*
 * Creates every cache directory named by StoragePaths that does not exist yet, including missing
 * parents. Existing directories are left alone, so calling this repeatedly is harmless.
 */
package com.dorvatia.love.im.util;

import com.dorvatia.love.im.StoragePaths;

import java.io.File;

/**
 * 相关的路径
 */
public class CacheDirs {

    public static void createDirs() {
        File cacheDir = new File(StoragePaths.mediaDir);
        if (!cacheDir.exists()) {
            // The boolean result of mkdirs is not checked, here or in the later steps.
            cacheDir.mkdirs();
        }

        File reacordDir = new File(StoragePaths.recordDir);
        if (!reacordDir.exists()) {
            reacordDir.mkdirs();
        }
        File recordDirDownload = new File(StoragePaths.recordDownloadDir);
        if (!recordDirDownload.exists()) {
            recordDirDownload.mkdirs();
        }
        File videoDir = new File(StoragePaths.videoDownloadDir);
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        File imageDir = new File(StoragePaths.downloadDir);
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }

        File fileDir = new File(StoragePaths.fileDownloadDir);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
    }

}
