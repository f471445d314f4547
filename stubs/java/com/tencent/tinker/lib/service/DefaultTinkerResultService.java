/* Stand-in for Tencent Tinker (hot patching), which no registry serves: a patch file is checked, kept in the app's tinker folder and reported to the result service; no code is swapped. */
package com.tencent.tinker.lib.service;

import android.app.IntentService;
import android.content.Intent;

import com.tencent.tinker.lib.tinker.Tinker;

import java.io.File;

/** Receives the outcome of a patch (extra "result") and hands it to onPatchResult. */
public class DefaultTinkerResultService extends IntentService {

    public static final String RESULT_EXTRA = "result";

    public DefaultTinkerResultService() {
        super("TinkerResultService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            onPatchResult((PatchResult) intent.getSerializableExtra(RESULT_EXTRA));
        }
    }

    public void onPatchResult(PatchResult result) {
        if (result != null && result.rawPatchFilePath != null) {
            deleteRawPatchFile(new File(result.rawPatchFilePath));
        }
    }

    public static void deleteRawPatchFile(File rawFile) {
        if (rawFile != null && rawFile.isFile()) {
            rawFile.delete();
        }
    }

    /** True when the patch just installed is not the one the running app loaded (a restart loads it). */
    public boolean checkIfNeedKill(PatchResult result) {
        Tinker tinker = Tinker.with(getApplicationContext());
        return result != null && result.isSuccess && result.patchVersion != null
                && !result.patchVersion.equals(tinker.getLoadedPatchVersion());
    }
}
