package com.dorvatia.love.widget;

import android.widget.PopupWindow;

/**
 * The small menus that drop from a user card or a chat message: a focusable popup, so a tap
 * outside or Back closes it.
 */
public class CardPopupWindow extends PopupWindow {

    public CardPopupWindow() {
        super();
        setFocusable(true);
    }
}
