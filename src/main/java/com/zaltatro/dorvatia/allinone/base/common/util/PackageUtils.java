/*
 * Reads the app's own versionCode from the package manager, returning 0 when the package lookup
 * fails.
 */
package com.zaltatro.dorvatia.allinone.base.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
