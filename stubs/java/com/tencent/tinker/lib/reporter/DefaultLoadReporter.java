/* Stand-in for Tencent Tinker (hot patching), which no registry serves: a patch file is checked, kept in the app's tinker folder and reported to the result service; no code is swapped. */
package com.tencent.tinker.lib.reporter;

import android.content.Context;
import android.util.Log;

public class DefaultLoadReporter implements LoadReporter {
    protected final Context context;

    public DefaultLoadReporter(Context context) {
        this.context = context;
    }

    @Override
    public void onLoadResult(java.io.File patchDirectory, int loadCode, long cost) {
        Log.i("Tinker", "load result " + loadCode + " in " + cost + "ms");
    }
}
