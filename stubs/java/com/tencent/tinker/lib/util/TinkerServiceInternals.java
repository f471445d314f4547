/* Stand-in for Tencent Tinker (hot patching), which no registry serves: a patch file is checked, kept in the app's tinker folder and reported to the result service; no code is swapped. */
package com.tencent.tinker.lib.util;

import android.content.Context;

public final class TinkerServiceInternals {
    private TinkerServiceInternals() {
    }

    /** Patches are applied in the app's own process here; there is no separate process to end. */
    public static void killTinkerPatchServiceProcess(Context context) {
    }
}
