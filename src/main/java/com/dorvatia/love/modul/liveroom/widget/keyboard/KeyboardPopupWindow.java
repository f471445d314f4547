/*
 * Builds the popup that KeyboardWatcher shows over an activity. It inflates a fixed layout and
 * neither takes focus nor accepts touches. KeyboardWatcher observes the global layouts of its
 * content view as the visible window frame changes.
 */
package com.dorvatia.love.modul.liveroom.widget.keyboard;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.dorvatia.love.R;

public class KeyboardPopupWindow extends PopupWindow {
    public KeyboardPopupWindow(Activity activity) {
        super(activity);
        setContentView(View.inflate(activity, R.layout.fa_keyboard_popview, null));
        setSoftInputMode(21);
        setInputMethodMode(1);
        setWidth(-1);
        setHeight(-1);
        setFocusable(false);
        setTouchable(false);
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
