/*
 * Holds the IM storage directories as static strings, built once on first use of the class from
 * the root directory in IMManager's conversation-cache config. That config must be available
 * before any path is read, and later changes to it are not picked up.
 */
package com.dorvatia.love.im;

import android.os.Environment;

public class StoragePaths {
    public static String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String rootDir = IMManager.getInstance().getConversationCache().getConfig().getRootDir();
    //录音
    public static String recordDir = rootDir + "/record/";
    public static String recordDownloadDir = rootDir + "/record/download/";
    //视频
    public static String videoDownloadDir = rootDir + "/video/download/";
    //图片
    public static String imageDir = rootDir + "/image/";
    public static String downloadDir = imageDir + "download/";

    public static String mediaDir = rootDir + "/media";
    public static String fileDownloadDir = rootDir + "/file/download/";
}
