/* Stand-in for Tencent Tinker (hot patching), which no registry serves: a patch file is checked, kept in the app's tinker folder and reported to the result service; no code is swapped. */
package com.tencent.tinker.lib.listener;

public interface PatchListener {
    /** 0 when the patch at the path may be applied, else the reason it may not. */
    int onPatchReceived(String path);
}
