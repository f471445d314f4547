package com.zaltatro.dorvatia.allinone.base.common.utils;

import android.content.Context;

import com.zaltatro.common.utils.AppStatus;

/**
 * Whether the app shows a screen now.
 */
public class AppStateUtils {
    public static boolean isForeground(Context context) {
        return AppStatus.isForeground();
    }
}
