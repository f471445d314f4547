/* Stand-in for Tencent Tinker (hot patching), which no registry serves: a patch file is checked, kept in the app's tinker folder and reported to the result service; no code is swapped. */
package com.tencent.tinker.lib.reporter;

import android.content.Context;
import android.util.Log;

public class DefaultPatchReporter implements PatchReporter {
    protected final Context context;

    public DefaultPatchReporter(Context context) {
        this.context = context;
    }

    @Override
    public void onPatchResult(java.io.File patchFile, boolean success, long cost) {
        Log.i("Tinker", "patch " + patchFile + (success ? " applied" : " failed") + " in " + cost + "ms");
    }
}
