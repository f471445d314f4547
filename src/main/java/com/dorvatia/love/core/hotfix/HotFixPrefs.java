/*
 * Stores the id of the last applied hot-fix patch in a private preferences file, keyed by the app
 * version code, and starts HotFixService. The singleton instance is needed only for
 * startHotFixService. The static patch-id getter and setter take the application context from
 * AppHelper, so they return 0 or do nothing when that context is null.
 */
package com.dorvatia.love.core.hotfix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.zaltatro.common.AppHelper;

/**
 * 热修复相关sp存储帮助类
 */

public class HotFixPrefs {

    private static String prefsName = "SP_HOTFIX"; //sp文件名
    private static String patchIdKey = "patch_id"; //保存补丁包id
    private static String switchKey = "switch"; //热修复总开关
    private static String excludeOsVersionKey = "hot_fix_exclude_os_version"; //系统版本黑名单
    private static String excludeModelKey = "hot_fix_exclude_model"; //不支持机型

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile HotFixPrefs instance; //单例

    public static HotFixPrefs getInstance() {
        if (instance == null) {
            synchronized (HotFixPrefs.class) {
                if (instance == null) {
                    instance = new HotFixPrefs();
                }
            }
        }
        return instance;
    }

    /**
     * 启动 HotFix 请求服务
     *
     * @param context 上下文
     */
    public void startHotFixService(Context context) {
        // A null context skips the start silently.
        if (context != null) {
            Intent intent = new Intent(context, HotFixService.class);
            context.startService(intent);
        }
    }

    public static int getSavedPatchId() {
        Context context = AppHelper.getApplication();
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context
                    .MODE_PRIVATE);
            // With version code 120 the key is "120_patch_id", so after an app update the saved id
            // reads as 0 and patches saved by the older build are not counted.
            return sharedPreferences.getInt(AppHelper.getVersionCode() + "_" + patchIdKey, 0);
        }
        // A missing application context is treated the same as having no saved patch.
        return 0;
    }

    public static void savePatchId(int patchId) {
        Context context = AppHelper.getApplication();
        if (context != null) {
            Log.d("hotfix", "save patch id" + patchId);
            SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(AppHelper.getVersionCode() + "_" + patchIdKey, patchId);
            // apply() writes to disk asynchronously, and a read made straight after it sees the
            // new value in memory.
            editor.apply();
        }
    }


}
