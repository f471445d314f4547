package com.dorvatia.love.modul.me.picker;

import com.dorvatia.love.im.IMManager;

/**
 * Ends the IM session, so that the next login opens one on the servers now chosen.
 */
public class ImSessionHelper {

    public static void clearImSession() {
        if (IMManager.getInstance().isLoggedIn()) {
            IMManager.getInstance().logout(null);
        }
    }
}
