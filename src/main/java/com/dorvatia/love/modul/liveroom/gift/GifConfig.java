/*
 * Enum singleton that holds where gift animation resources are stored, the file names expected
 * inside them, and how relative resource URLs are resolved. Storage paths come from the Context
 * held by AnimationDownloadManager and are fixed once, when the enum constant is built. The two
 * SVGA quality checks read the same Context and the device memory class on their first call. They
 * then cache the answer in nullable wrapper fields for the rest of the process.
 */
package com.dorvatia.love.modul.liveroom.gift;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.dorvatia.love.modul.liveroom.gift.service.AnimationDownloadManager;
import com.dorvatia.love.modul.utils.Md5Utils;
import com.zaltatro.dorvatia.core.common.storage.StorageUtils;

import java.io.File;

public enum GifConfig {
    INSTANCE;

    private static String BSS_TAG = "/bss/mfx";

    private final String ANIM_ROOT_DIR_NAME = "anim";   //外部存储 anim文件夹名字
    public final String CONFIG_NAME = "config.txt"; //配置文件名称
    public final String ANIM_DOWNLOAD_URL_ROOTPATH = "http://gift-res.example";  //下载动画的资源根路径


    /**
     * Runs during enum construction, so the AnimationDownloadManager context must be set before GifConfig is
     * first touched; otherwise the path stays empty for the life of the process.
     */
    public String animResRootPath = getAnimResRootPath();   //anim根路径
    /**
     * Instance initializers run in declaration order, so animResRootPath is already set here. When
     * it is empty, the temp path falls back to a folder under external storage; otherwise it is
     * the root plus a trailing slash.
     */
    public String zipTmpPath = TextUtils.isEmpty(animResRootPath) ? Environment.getExternalStorageDirectory().toString() + "/liveapp/.kanbiggift/" : animResRootPath + "/";
    public String HEAD_PORTRAIT = "headPortrait";

    /**
     * Compared with ActivityManager.getMemoryClass(), which reports the per-app heap limit in
     * megabytes.
     */
    private final long SVGA_LOW_QUALITY_MEMORY_THRESHOLD = 128;
    public final String SVGA_FIRST_BG_FILE_NAME = "data.svga";
    public final String SVGA_LOOP_BG_FILE_NAME = "carromData.svga";
    public final String SVGA_GIFT_OBJ_FILE_NAME = "carrom.svga";
    public final String SVGA_FIRST_BG_LOW_FILE_NAME = "data_low.svga";
    public final String SVGA_LOOP_BG_LOW_FILE_NAME = "carromData_low.svga";
    public final String SVGA_GIFT_OBJ_LOW_FILE_NAME = "carrom_low.svga";
    public final String MP4_BG_FILE_NAME = "data.mp4";

    /**
     * Null means not yet computed; the two quality methods fill these on first call.
     */
    private Boolean mUseLowQuality;
    private Integer mLowQualityLevel;

    /**
     * Returns "" rather than null on every failure: no Context yet, no directory from
     * StorageUtils, or any exception. This lets zipTmpPath test it with TextUtils.isEmpty.
     */
    private String getAnimResRootPath() {
        Context context = AnimationDownloadManager.getInstance().getContext();
        if (context == null) {
            return "";
        }
        try {
            File file = StorageUtils.getStorageDir(context, Md5Utils.md5("anim"));
            if (file == null) {
                return "";
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    //获取动画文件存放子路径
    public String getAnimDirPath(String url) {
        // The leading separator lets the result be appended directly to a root path, and the same
        // URL always maps to the same folder name.
        return File.separator + Md5Utils.md5(url);
    }

    /**
     * Absolute http, https and file URLs are returned unchanged. Anything else is joined to the
     * base after dropping one trailing slash from the base and adding a leading slash if missing,
     * so base "B/" with "a.zip" becomes "B/a.zip". An empty gift URL yields "".
     */
    public String fixGiftResUrl(String giftResUrl, String configBaseUrl) {
        if (TextUtils.isEmpty(giftResUrl)) {
            return "";
        }
        if (TextUtils.isEmpty(configBaseUrl)) {
            configBaseUrl = GifConfig.INSTANCE.ANIM_DOWNLOAD_URL_ROOTPATH;
        }
        if (giftResUrl.startsWith("https://") || giftResUrl.startsWith("http://") || giftResUrl.startsWith("file://")) {

        } else {
            if (configBaseUrl.endsWith("/"))
                configBaseUrl = configBaseUrl.substring(0, configBaseUrl.length() - 1);
            if (!giftResUrl.startsWith("/"))
                giftResUrl = "/" + giftResUrl;
            giftResUrl = configBaseUrl + giftResUrl;
        }
        return giftResUrl;
    }
    public String changeResName (String name){

        return Md5Utils.md5(name);
    }

    /**
     * Returns null until AnimationDownloadManager has a Context. Unlike the root path, this uses
     * StorageUtils.getDir and is resolved on every call.
     */
    public File getHeadPortraitDir() {
        Context context = AnimationDownloadManager.getInstance().getContext();
        if (context == null) {
            return null;
        }
        return StorageUtils.getDir(context, Md5Utils.md5(HEAD_PORTRAIT));
    }

    /**
     * API 19 or lower always means low quality. With no Context or ActivityManager the answer is
     * false and stays cached even if a Context appears later. Otherwise a memory class of 128 or
     * less means low quality, so 128 gives true and 192 gives false.
     */
    public boolean useLowQualityForSVGA() {
        if (null != mUseLowQuality) {
            return mUseLowQuality.booleanValue();
        }
        if (Build.VERSION.SDK_INT <= 19) {//4.4
            mUseLowQuality = true;
            return true;
        }
        Context context = AnimationDownloadManager.getInstance().getContext();
        if (context == null) {
            mUseLowQuality = false;
            return false;
        }
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager == null) {
            mUseLowQuality = false;
            return false;
        }
        if (mActivityManager.getMemoryClass() <= SVGA_LOW_QUALITY_MEMORY_THRESHOLD) {
            mUseLowQuality = true;
            return true;
        }
        mUseLowQuality = false;
        return false;
    }


    /**
     * Uses the same caching and memory test as useLowQualityForSVGA, but graded. Below API 19
     * gives 2 and API 19 gives 1. A missing Context or ActivityManager gives 0, and newer devices
     * get 1 at memory class 128 or less, otherwise 0.
     */
    public int lowQualityLevelForSvga() {
        if (null != mLowQualityLevel) {
            return mLowQualityLevel.intValue();
        }
        if (Build.VERSION.SDK_INT < 19) {//4.4
            mLowQualityLevel = 2;
            return mLowQualityLevel.intValue();
        } else if (Build.VERSION.SDK_INT == 19) {
            mLowQualityLevel = 1;
            return mLowQualityLevel.intValue();
        }
        Context context = AnimationDownloadManager.getInstance().getContext();
        if (context == null) {
            mLowQualityLevel = 0;
            return mLowQualityLevel.intValue();
        }
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager == null) {
            mLowQualityLevel = 0;
            return mLowQualityLevel.intValue();
        }
        if (mActivityManager.getMemoryClass() <= SVGA_LOW_QUALITY_MEMORY_THRESHOLD) {
            mLowQualityLevel = 1;
            return mLowQualityLevel.intValue();
        }
        mLowQualityLevel = 0;
        return mLowQualityLevel.intValue();
    }


}
