package com.dorvatia.love.modul.liveroom.gift.ui;

import android.app.Activity;
import android.view.View;

public class GiftUi {
    /**
     * accept receives the GiftViewCallback that gets confirm, cancel and selection changes.
     */
    public interface GiftView extends ValueCallback2<GiftViewCallback> {
        View getContentView();
        void updateLayout(boolean scrollToEnd, boolean playModeChanged);
        Activity getActivity();
    }

    public interface GiftViewCallback {
        void onConfirm();
        void onCancel();
        void onSelectionChanged(boolean isValid, int position);
    }
}
