package com.dorvatia.love.common.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.dorvatia.love.CPApplication;

import java.io.File;

public class UriUtils {

    /**
     * 将file转成uri，兼容7.0、6.0、新版本、旧版本等
     */
    public static Uri toUriForFile(Context context, String path) {
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT < 24) {
                uri = Uri.fromFile(new File(path));
            } else {
                // The authority is the package name plus ".fileprovider". A provider with that
                // authority whose paths cover the file must be declared, or getUriForFile throws
                // and null is returned.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
            }
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将file转成uri，兼容7.0、6.0、新版本、旧版本等
     */
    public static Uri toUriForPath(String path) {
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT < 24) {
                uri = Uri.fromFile(new File(path));
            } else {
                uri = FileProvider.getUriForFile(CPApplication.getApplication(), CPApplication.getApplication().getPackageName() + ".fileprovider", new File(path));
            }
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
