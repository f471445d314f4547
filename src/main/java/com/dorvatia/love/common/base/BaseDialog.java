/*
 * Dialog subclass that keeps its Context, the last view passed to setContentView, and an optional
 * cancel callback for subclasses to invoke.
 */
package com.dorvatia.love.common.base;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

public class BaseDialog extends Dialog {

	protected Context context;
    protected DialogCancelListener cancelListener;
    protected View contentView;
	public BaseDialog(@NonNull Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
	}

    @Override
    public void setContentView(@NonNull View view) {
        contentView = view;
        super.setContentView(view);
    }

    public void setCancelListener(DialogCancelListener l) {
        cancelListener = l;
    }

    /**
     * Checks isShowing first, so dismiss is called only on a visible dialog.
     */
    public void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }

    public interface DialogCancelListener {
        void onCancel();
    }
}
