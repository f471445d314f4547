/*
 * Watches a dialog's show and dismiss, posting ChangeEvent(true) or ChangeEvent(false) on the
 * EventBus, plus a ToggleEvent on dismiss.
 */
package com.dorvatia.love.modul.liveroom.gift.numinput;

import android.app.Dialog;
import android.content.DialogInterface;

import com.dorvatia.love.modul.liveroom.event.ChangeEvent;
import com.dorvatia.love.modul.liveroom.event.ToggleEvent;

import de.greenrobot.event.EventBus;

public class NumInputEventRelay implements DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener {
    private boolean shown;
    private Dialog dialog;
    /**
     * A ToggleEvent with enabled set closes the Dialog last captured in onShow, if that dialog is
     * still showing.
     */
    public void onEventMainThread(ToggleEvent event) {
        if (null == event) {
            return;
        }
        if (event.enabled) {

            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }

        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (dialog instanceof Dialog) {
            this.dialog = (Dialog) dialog;
        }
        // Never cleared, so after the first show every dismiss posts ToggleEvent(true).
        shown = true;
        EventBus.getDefault().post(new ChangeEvent(true));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        EventBus.getDefault().post(new ToggleEvent(shown));
        EventBus.getDefault().post(new ChangeEvent(false));
    }

    public static interface NumInputCallback {
        void onNumberConfirmed(int num);
    }
}
