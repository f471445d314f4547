/*
 * Debug-only wrapper over android.util.Log: nothing is written until enableLog(true), which
 * FAPushAgent.switchToDebugMode calls, and a null or empty tag or content is dropped silently.
 */
package com.zaltatro.dorvatia.allinone.base.push.service;

import android.text.TextUtils;
import android.util.Log;

public class InternalLogUtil {

    /**
     * Process-wide and off by default.
     */
    private static boolean sEnableLog = false;

    public static void enableLog(boolean enable){
        sEnableLog = enable;
    }

    public static void d(String tag,String content){
        if (sEnableLog && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(tag)) {
            Log.d(tag,content);
        }
    }

    public static void i(String tag,String content){
        if (sEnableLog && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(tag)) {
            Log.i(tag,content);
        }
    }

    public static void e(String tag,String content){
        if (sEnableLog && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(tag)) {
            Log.e(tag,content);
        }
    }
}
