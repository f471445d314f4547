/*
 * Collects options in fields and applies all of them in build. build creates a LoadingDialog, sets
 * its content layout, finds the loading view in it and gives it its text. Options set after build
 * do not reach a dialog that is already built. create returns build's result, and show builds the
 * dialog and then shows it unless showOnBuild already did.
 */
package com.dorvatia.love.common.loading;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;

import com.dorvatia.love.R;

/**
 * Builds the app's loading dialog: the loading view with a message (the common "please wait"
 * text when none is given), cancelable or not, dimming the page behind it or not.
 */
public class LoadingDialogBuilder {

    private final Context context;
    private final int theme;
    private CharSequence message;
    private boolean cancelable = false;
    private boolean canceledOnTouchOutside = false;
    private boolean dimBehind = false;
    private boolean showProgress = true;
    private boolean showOnBuild = false;

    public LoadingDialogBuilder(Context context, int theme) {
        this.context = context;
        this.theme = theme;
    }

    public LoadingDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public LoadingDialogBuilder setMessage(int resId) {
        this.message = context.getText(resId);
        return this;
    }

    public LoadingDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public LoadingDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
        return this;
    }

    public LoadingDialogBuilder setDimBehind(boolean dimBehind) {
        this.dimBehind = dimBehind;
        return this;
    }

    /** Without progress the dialog shows the message alone. */
    public LoadingDialogBuilder setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    /** Shows the dialog as soon as it is built. */
    public LoadingDialogBuilder setShowOnBuild(boolean show) {
        this.showOnBuild = show;
        return this;
    }

    public LoadingDialogBuilder setShowOnCreate(boolean show) {
        return setShowOnBuild(show);
    }

    public Dialog build() {
        LoadingDialog dialog = new LoadingDialog(context, theme);
        dialog.setContentView(R.layout.fa_loading_dialog_layout);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (dialog.getWindow() != null) {
            if (dimBehind) {
                // When dimming is off, the flag is cleared, which removes any dim the window's
                // theme turned on.
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        // The layout must contain a FACommonLoadingView with this id; otherwise the cast or the
        // next call fails.
        FACommonLoadingView loadingView = (FACommonLoadingView) dialog.findViewById(R.id.fa_loading_progress_bar);
        // A null or empty message falls back to the common wait text, so the view always has text
        // for setType(TYPE_WITH_TEXT) to show.
        loadingView.setText(TextUtils.isEmpty(message) ? context.getText(R.string.fa_common_wait_tips) : message);
        loadingView.setType(FACommonLoadingView.TYPE_WITH_TEXT);
        // show and dismiss start and stop only a view handed to the dialog; without progress the
        // dialog never drives the spinner.
        if (showProgress) {
            dialog.setLoadingView(loadingView);
        }
        if (showOnBuild) {
            dialog.show();
        }
        return dialog;
    }

    public Dialog create() {
        return build();
    }

    public Dialog show() {
        Dialog dialog = build();
        // With showOnBuild set, build has already shown the dialog, so this check avoids a second
        // show call.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return dialog;
    }
}
