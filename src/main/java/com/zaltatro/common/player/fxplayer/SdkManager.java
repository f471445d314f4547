package com.zaltatro.common.player.fxplayer;

import android.content.Context;

/**
 * Sets up the player library at the app's start: the application context and whether the
 * native player loaded.
 */
public class SdkManager {
    private static Context appContext;
    private static boolean debug;
    private static boolean playerReady;

    public static void init(Context context, boolean debugMode) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        debug = debugMode;
        playerReady = FxLibraryLoader.loadLibrary();
    }

    public static Context getContext() {
        return appContext;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isPlayerReady() {
        return playerReady;
    }
}
