/*
 * Builds a one-field input dialog on the given activity and checks the entry only when the
 * positive button is pressed, toasting through the context given at construction rather than the
 * activity; the typed text itself is not passed on.
 */
package com.dorvatia.love.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.dorvatia.love.core.ToastUtils;

/**
 * A short report: the reason is typed into the dialog; confirming with a reason shows the
 * result text, and an empty reason is refused with the hint.
 */
public class ReportResultDialog {

    /**
     * Used only for the toasts; the dialog itself is attached to the activity passed to show.
     */
    private final Context context;

    public ReportResultDialog(Context context) {
        this.context = context;
    }

    public void show(final Activity activity, String title, final String hint, final String resultText) {
        // A dialog needs a live activity window, so a null or finishing activity makes the call do
        // nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final EditText input = new EditText(activity);
        input.setHint(hint);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming first means an entry of only spaces counts as empty.
                        if (TextUtils.isEmpty(input.getText().toString().trim())) {
                            ToastUtils.showShort(context, hint);
                        } else {
                            ToastUtils.showShort(context, resultText);
                        }
                    }
                })
                .show();
    }
}
