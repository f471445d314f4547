package com.zaltatro.common.player.fxplayer;

import android.util.Log;

/**
 * Loads the player's native library once. The live FLV player and the pusher need it; without
 * it (false) they stay off.
 */
public class FxLibraryLoader {
    private static final String TAG = "FxLibraryLoader";
    private static Boolean loaded;

    public static synchronized boolean loadLibrary() {
        if (loaded == null) {
            try {
                System.loadLibrary("fxplayer");
                loaded = true;
            } catch (Throwable e) {
                Log.w(TAG, "player library not available: " + e.getMessage());
                loaded = false;
            }
        }
        return loaded;
    }
}
