/*
 * Wires Tinker hot patching into the app and keeps a stored fix level. installPatch installs
 * Tinker with its default reporters and listener, an UpgradePatch processor and
 * TinkerResultService as the result service, then sets up native libraries for one ABI.
 * upgradePatchIfNeeded looks for a patch.apk under the cache directory keyed by the app's
 * versionCode and hands it to Tinker. saveFixLevel and loadFixLevel store and read an int in the
 * SP_HOTFIX preferences, which TinkerResultService reads after a successful patch.
 */
package com.dorvatia.love.core.hotfix.tinker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.zaltatro.common.AppHelper;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.library.TinkerLoadLibrary;
import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.listener.PatchListener;
import com.tencent.tinker.lib.patch.AbstractPatch;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.lib.reporter.LoadReporter;
import com.tencent.tinker.lib.reporter.PatchReporter;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import java.io.File;

public class HotFixTinkerManager {
    private static String spName = "SP_HOTFIX";
    private static String fixLevelKey = "fix_level";

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void installPatch(ApplicationLike appLike) {

        // Any exception during installation is logged and not rethrown.
        try {
            LoadReporter loadReporter = new DefaultLoadReporter(appLike.getApplication());
            PatchReporter patchReporter = new DefaultPatchReporter(appLike.getApplication());
            PatchListener patchListener = new DefaultPatchListener(appLike.getApplication());
            AbstractPatch upgradePatchProcessor = new UpgradePatch();

            TinkerInstaller.install(appLike, loadReporter, patchReporter, patchListener,
                    TinkerResultService.class, upgradePatchProcessor);

            Tinker.with(appLike.getApplication());

            // Only the armeabi-v7a ABI is passed to Tinker for native libraries.
            TinkerLoadLibrary.installNavitveLibraryABI(appLike.getApplication(), "armeabi-v7a");
        } catch (Exception e) {
            Log.e("hotfix", "installPatch failed", e);
        }
    }

    public static void installPatchDefault() {
        upgradePatchIfNeeded(AppHelper.getApplication());
    }

    public static void upgradePatchIfNeeded(Context context){
        Log.d("hotfix", "upgradePatchIfNeed context:"+context);
        if (context == null){
            return;
        }
        // External cache is preferred; the internal cache is used when getExternalCacheDir returns
        // null.
        String patchDi = context.getExternalCacheDir() != null ? context.getExternalCacheDir().getAbsolutePath()
                            : context.getCacheDir().getAbsolutePath();
        String packageName = context.getPackageName();
        try{
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            int versionCode = packageInfo.versionCode;
            // Keying the folder by versionCode means a patch is only picked up by the build it was
            // stored for; for example with cache /c and versionCode 120 the file is
            // /c/120/patch.apk.
            String upgradePatchFilePath = patchDi + File.separator + versionCode + File.separator + "patch.apk";
            File file = new File(upgradePatchFilePath);
            if (file.exists()){
                TinkerInstaller.onReceiveUpgradePatch(context, upgradePatchFilePath);
            }
        } catch (Exception e){
            Log.e("hotfix", "upgradePatchIfNeeded failed", e);
        }
    }

    public static void saveFixLevel(int fixLevel){
        Context context = AppHelper.getApplication();
        if (context != null){
            Log.d("hotfix", "save fixLevel" + fixLevel);
            SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(fixLevelKey, fixLevel);
            // apply writes to disk asynchronously, but a loadFixLevel right after still returns
            // the new value from memory.
            editor.apply();
        }
    }

    public static int loadFixLevel(){
        Context context = AppHelper.getApplication();
        if (context != null){
            SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            // 0 means no level has been saved; TinkerResultService maps it to 3.
            return sp.getInt(fixLevelKey, 0);
        }
        return 0;
    }

}
