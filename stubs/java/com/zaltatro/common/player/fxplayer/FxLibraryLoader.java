package com.zaltatro.common.player.fxplayer;

/**
 * Stand-in for the loader of the maker's native player library (not loadable here). The player
 * engine of this build is the stand-in FxPlayer / FxLivePlayer / FxMusicPlayer, which needs no
 * native code, so the library counts as loaded and the live player runs. The native pusher
 * (LivePusherJNI) has no stand-in: nothing in the app builds one.
 */
public class FxLibraryLoader {

    public static synchronized boolean loadLibrary() {
        return true;
    }
}
