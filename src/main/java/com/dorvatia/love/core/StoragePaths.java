/*
 * Holds storage path constants computed once when the class loads. Most paths sit under the
 * external storage root and end in "/", so callers append file names directly. Field initializers
 * and static blocks run in textual order. The svRoot-derived paths must therefore stay after the
 * block that assigns svRoot.
 */
package com.dorvatia.love.core;

import android.os.Environment;

import com.dorvatia.love.CPApplication;
import com.zaltatro.dorvatia.core.common.util.StorageUtil;

import java.io.File;

public class StoragePaths {
    public static final String albumDir;
    public static final String cropDir;
    public static final String externalRoot = Environment.getExternalStorageDirectory().toString();
    public static final String giftDir = (externalRoot + "/dorvatia/.gift/");
    public static final String giftBagDir = (giftDir + ".giftbag" + "/");
    public static final String loveshowImageDir = (externalRoot + "/dorvatia/.images/.loveshow/");
    public static final String loveshowVideoDir = (externalRoot + "/dorvatia/video/loveshow/");
    private static String mode = "4";
    public static final String shareDir = (externalRoot + "/dorvatia/.images/.share/");
    /**
     * Calls into the application during class initialization, so the first access to any field
     * here depends on that application being available.
     */
    public static final File svDir = StorageUtil.getDir(CPApplication.getApplication(), "sv");
    public static final String svRoot;
    public static final String userImageDir = (externalRoot + "/dorvatia/.images/.user/");
    public static final String webImageDir = (externalRoot + "/dorvatia/web_img/");
    private static String cachedPath;

    public static boolean isAvailable() {
        return true;
    }

    public static synchronized String getCachedPath() {
        // Returns an empty string rather than null while no path has been cached.
        return cachedPath != null ? cachedPath : "";
    }

    static {
        File file = svDir;
        // Falls back when StorageUtil gives null: a root of /storage/emulated/0 yields
        // /storage/emulated/0/sv/.
        svRoot = file != null ? file.getAbsolutePath() + "/" : externalRoot + "/sv/";
    }

    public static final String segmentsDir = (svRoot + "segments/");
    public static final String webpsDir = (svRoot + "webps/");
    public static final String effectDir = (svRoot + "effect/");
    /**
     * Built from StorageUtil's root directory rather than from svRoot, so it can differ from the
     * other sv paths.
     */
    public static final String svCacheDir = (StorageUtil.getRootDir(CPApplication.getApplication()) + "/sv/" + "cache/");

    static {
        albumDir = externalRoot + "/dorvatia/dorvatia_album/";
        cropDir = (externalRoot + "/dorvatia/.images/.crop/");
    }
}
