/* Stand-in for Tencent Tinker (hot patching), which no registry serves: a patch file is checked, kept in the app's tinker folder and reported to the result service; no code is swapped. */
package com.tencent.tinker.lib.tinker;

import android.content.Context;

import java.io.File;

/** The patch state of the app: its tinker folder, the installed and the loaded patch. */
public class Tinker {
    private static Tinker instance;

    private final Context context;
    private File installedPatch;
    private String loadedPatchVersion;

    private Tinker(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The app's Tinker; null while no context has been given yet. */
    public static synchronized Tinker with(Context context) {
        if (instance == null && context != null) {
            instance = new Tinker(context);
        }
        return instance;
    }

    public File getPatchDirectory() {
        return new File(context.getFilesDir(), "tinker");
    }

    public void setInstalledPatch(File patch) {
        this.installedPatch = patch;
    }

    public File getInstalledPatch() {
        return installedPatch;
    }

    /** The version of the patch the running process started with; null for none. */
    public String getLoadedPatchVersion() {
        return loadedPatchVersion;
    }
}
