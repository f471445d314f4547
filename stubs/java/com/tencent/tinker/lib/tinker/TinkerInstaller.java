/* Stand-in for Tencent Tinker (hot patching), which no registry serves: a patch file is checked, kept in the app's tinker folder and reported to the result service; no code is swapped. */
package com.tencent.tinker.lib.tinker;

import android.content.Context;
import android.content.Intent;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.listener.PatchListener;
import com.tencent.tinker.lib.patch.AbstractPatch;
import com.tencent.tinker.lib.reporter.LoadReporter;
import com.tencent.tinker.lib.reporter.PatchReporter;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;

import java.io.File;

/** Installs patches: the listener accepts the file, the patch processor applies it in the background, the result goes to the result service. */
public final class TinkerInstaller {

    private static PatchListener patchListener;
    private static PatchReporter patchReporter;
    private static AbstractPatch upgradePatch;
    private static Class<? extends DefaultTinkerResultService> resultService;

    private TinkerInstaller() {
    }

    public static Tinker install(ApplicationLike appLike, LoadReporter loadReporter, PatchReporter reporter,
                                 PatchListener listener, Class<? extends DefaultTinkerResultService> serviceClass,
                                 AbstractPatch patch) {
        patchListener = listener;
        patchReporter = reporter;
        resultService = serviceClass;
        upgradePatch = patch;
        loadReporter.onLoadResult(null, 0, 0);
        return appLike.getApplication() == null ? null : Tinker.with(appLike.getApplication());
    }

    public static boolean isInstalled() {
        return upgradePatch != null;
    }

    /** Applies the patch at the path; false when it is refused at once. */
    public static boolean onReceiveUpgradePatch(final Context context, final String patchPath) {
        if (upgradePatch == null || patchListener == null || patchListener.onPatchReceived(patchPath) != 0) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                PatchResult result = new PatchResult();
                result.rawPatchFilePath = patchPath;
                boolean ok = upgradePatch.tryPatch(context, patchPath, result);
                if (patchReporter != null) {
                    patchReporter.onPatchResult(new File(patchPath), ok, result.costTime);
                }
                if (resultService != null) {
                    Intent intent = new Intent(context, resultService);
                    intent.putExtra(DefaultTinkerResultService.RESULT_EXTRA, result);
                    context.startService(intent);
                }
            }
        }, "tinker-patch").start();
        return true;
    }
}
