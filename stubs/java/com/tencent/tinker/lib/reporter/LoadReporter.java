/* Stand-in for Tencent Tinker (hot patching), which no registry serves: a patch file is checked, kept in the app's tinker folder and reported to the result service; no code is swapped. */
package com.tencent.tinker.lib.reporter;

public interface LoadReporter {
    void onLoadResult(java.io.File patchDirectory, int loadCode, long cost);
}
