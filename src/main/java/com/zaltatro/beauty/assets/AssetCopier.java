/*
 * Walks the asset tree depth-first, treating any path whose listing is empty as a file and
 * recursing into the rest with slash-joined paths.
 */
package com.zaltatro.beauty.assets;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the app's asset files under a folder, its sub-folders included ("" is the root).
 */
public class AssetCopier {
    public static List<String> listAssetFiles(Context context, String dir) {
        List<String> out = new ArrayList<>();
        collect(context, dir == null ? "" : dir, out);
        return out;
    }

    private static void collect(Context context, String dir, List<String> out) {
        String[] names;
        try {
            names = context.getAssets().list(dir);
        } catch (Exception e) {
            // A path that cannot be listed is dropped together with everything under it.
            return;
        }
        if (names == null || names.length == 0) {
            // Any non-root path with an empty listing is added as a file; for example "a" holding
            // only "b.png" gives "a/b.png".
            if (!dir.isEmpty()) {
                out.add(dir);
            }
            return;
        }
        for (String n : names) {
            collect(context, dir.isEmpty() ? n : dir + "/" + n, out);
        }
    }
}
