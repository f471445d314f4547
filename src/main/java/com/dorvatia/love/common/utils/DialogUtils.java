package com.dorvatia.love.common.utils;

import android.app.Dialog;
import android.content.Context;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.utils.DialogUtils.DialogCallback;

public class DialogUtils extends UtilsBase {
    private static Boolean flag;
    private static Dialog dialog = null;

    public static Dialog showDialog(Context context, CharSequence title, CharSequence message, CharSequence buttonText, DialogCallback callback) {
        // Passes true as the boolean argument; the local variable shadows the static dialog field.
        Dialog dialog = showDialogWithoutTitle(context, title, message, buttonText, true, callback);
        return dialog;
    }

    public static Dialog showConfirmDialog(Context context, CharSequence title, CharSequence message, CharSequence confirmText, DialogCallback callback) {
        return showConfirmDialogWithFlag(context, title, message, confirmText, true, callback);
    }

    /**
     * @param cancelable  主动点击到外面弹窗是否Dismiss
     */
    public static Dialog showConfirmDialogWithFlag(Context context, CharSequence title, CharSequence message, CharSequence confirmText, boolean cancelable, DialogCallback callback) {
        // The seven-argument showDialog is inherited, not the five-argument one above; null fills
        // the text slot after confirmText.
        Dialog dialog = showDialog(context, title, message, confirmText, null, cancelable, callback);
        return dialog;
    }

    public static Dialog showLoginDialog(Context context, final DialogCallback callback) {
        // The six-argument showDialog is inherited; the title is null and all texts come from
        // string resources.
        Dialog dialog = showDialog(context, null, context.getResources().getString(R.string.fa_common_login_message),
                context.getResources().getString(R.string.fa_login_btn_login),
                context.getResources().getString(R.string.fa_common_login_cancel),
                callback);
        return dialog;

    }
}
