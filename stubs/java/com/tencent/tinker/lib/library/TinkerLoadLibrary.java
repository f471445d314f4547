/* Stand-in for Tencent Tinker (hot patching), which no registry serves: a patch file is checked, kept in the app's tinker folder and reported to the result service; no code is swapped. */
package com.tencent.tinker.lib.library;

import android.content.Context;

public final class TinkerLoadLibrary {
    private TinkerLoadLibrary() {
    }

    /** Patches carry no native libraries here; nothing to load. */
    public static boolean installNavitveLibraryABI(Context context, String abi) {
        return false;
    }
}
