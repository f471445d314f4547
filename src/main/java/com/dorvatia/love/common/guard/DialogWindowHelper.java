package com.dorvatia.love.common.guard;

import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Places a bottom or side dialog's window: the given width when the room is shown in landscape
 * (playback only), else the full width; at the given gravity.
 */
public final class DialogWindowHelper {

    private DialogWindowHelper() {
    }

    public static void applyDialogWindow(boolean landscape, int landscapeWidth, int gravity, Window window) {
        if (window == null) {
            return;
        }
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = landscape ? landscapeWidth : ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = gravity;
        window.setAttributes(lp);
    }
}
