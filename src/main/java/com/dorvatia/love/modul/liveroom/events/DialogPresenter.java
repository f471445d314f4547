/*
 * Presenter that shows its content view inside a Dialog and turns the dialog's show and dismiss
 * callbacks into onDialogShown and onDialogDismissed hooks. Each showDialog call replaces any
 * earlier dialog, builds a new one around getContentView(), sizes and places its window, then
 * returns it. The dialog is dismissed again when the presenter is destroyed.
 */
package com.dorvatia.love.modul.liveroom.events;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dorvatia.love.R;

/**
 * 以Dialog形式展示内容的Presenter
 */
public abstract class DialogPresenter extends BasePresenter {

    protected Dialog dialog;

    public DialogPresenter(Activity activity) {
        super(activity);
    }

    protected abstract View getContentView();

    protected Dialog showDialog(int width, int height, boolean showDim) {
        // Defaults: bottom gravity, opaque window background and the live-room dialog theme.
        return showDialog(width, height, showDim, false, Gravity.BOTTOM);
    }

    protected Dialog showDialog(int width, int height, boolean showDim, boolean transparentBg, int gravity) {
        return showDialog(width, height, showDim, transparentBg, gravity, R.style.fa_Dorvatia_LiveRoom_Dialog);
    }

    /**
     * The dialog is built but not shown here; the caller must call show() on the returned dialog,
     * which then triggers onDialogShown.
     */
    protected Dialog showDialog(int width, int height, boolean showDim, boolean transparentBg, int gravity, int theme) {

        // Listeners on the old dialog are cleared before it is dismissed, so replacing a dialog
        // does not fire onDialogDismissed for the old one.
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.setOnShowListener(null);
        }
        dismissDialog();

        View contentView = getContentView();
        //从原父布局中移除，避免重复添加
        if (contentView.getParent() != null) {
            ((ViewGroup) (contentView.getParent())).removeView(contentView);
        }

        // The field is reassigned, so dismissDialog and isDialogShowing act only on the newest
        // dialog.
        dialog = buildDialog(contentView, width, height, gravity, showDim, transparentBg, theme);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDialogDismissed();
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                onDialogShown();
            }
        });

        return dialog;
    }

    protected Dialog buildDialog(View contentView, int width, int height, int gravity, boolean showDim, boolean transparentBg, int theme) {
        Dialog dialog = createDialog(theme);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(contentView);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        if (!showDim) {
            // Clearing FLAG_DIM_BEHIND leaves the content behind the dialog undimmed; with showDim
            // true the theme's flag is kept.
            lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
        lp.gravity = gravity;
        // width and height go straight into the window params, so they may be pixel sizes or
        // MATCH_PARENT/WRAP_CONTENT.
        lp.width = width;
        lp.height = height;
        dialogWindow.setAttributes(lp);

        if (transparentBg) {
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    /**
     * Override point for a custom Dialog subclass; it must return a dialog bound to this activity.
     */
    protected Dialog createDialog(int theme) {
        return new Dialog(activity, theme);
    }

    protected void onDialogDismissed() {

    }

    protected void onDialogShown() {

    }

    public void dismissDialog() {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here goes through the listener set in showDialog, so onDialogDismissed still
        // runs after super.onDestroy has cleared alive.
        dismissDialog();
    }
}
