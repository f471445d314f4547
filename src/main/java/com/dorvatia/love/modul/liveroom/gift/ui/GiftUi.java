/*
 * Declares two nested interfaces: GiftView exposes a content view, layout updates and an Activity,
 * and GiftViewCallback receives its events.
 */
package com.dorvatia.love.modul.liveroom.gift.ui;

import android.app.Activity;
import android.view.View;

public class GiftUi {
    /**
     * setCallback receives the GiftViewCallback that gets confirm, cancel and selection changes.
     */
    public interface GiftView {
        void setCallback(GiftViewCallback callback);
        View getContentView();
        void updateLayout(boolean scrollToEnd, boolean playModeChanged);
        Activity getActivity3();
    }

    public interface GiftViewCallback {
        void onConfirm();
        void onCancel();
        /**
         * Reports whether the new selection is valid along with its position.
         */
        void onSelectionChanged(boolean isValid, int position);
    }
}
