/*
 * Holds a reference to one Dialog, given by the constructor.
 */
package com.dorvatia.love.modul.liveroom.event;

import android.app.Dialog;

public class DialogEvent {

    public DialogEvent(Dialog dialog) {
        this.dialog=dialog;
    }
    public Dialog dialog;
}
