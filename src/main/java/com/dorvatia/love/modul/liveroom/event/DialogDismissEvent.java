/*
 * Holds a reference to one Dialog, given by the constructor.
 */
package com.dorvatia.love.modul.liveroom.event;

import android.app.Dialog;

public class DialogDismissEvent  {

    public Dialog dialog;

    public DialogDismissEvent(Dialog dialog) {
        this.dialog = dialog;
    }
}
