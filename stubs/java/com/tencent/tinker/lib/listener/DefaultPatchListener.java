/* Stand-in for Tencent Tinker (hot patching), which no registry serves: a patch file is checked, kept in the app's tinker folder and reported to the result service; no code is swapped. */
package com.tencent.tinker.lib.listener;

import android.content.Context;

import java.io.File;

/** Accepts a readable, non-empty patch file. */
public class DefaultPatchListener implements PatchListener {
    public static final int ERROR_PATCH_NOTEXIST = -2;

    protected final Context context;

    public DefaultPatchListener(Context context) {
        this.context = context;
    }

    @Override
    public int onPatchReceived(String path) {
        File file = path == null ? null : new File(path);
        return file != null && file.isFile() && file.length() > 0 ? 0 : ERROR_PATCH_NOTEXIST;
    }
}
