package com.dorvatia.love.common.loading;

import android.app.Dialog;
import android.content.Context;

import com.dorvatia.love.R;

/**
 * A dialog that shows a {@link FACommonLoadingView}: the view turns while the dialog shows.
 */
public class LoadingDialog extends Dialog {

    private FACommonLoadingView loadingView;

    public LoadingDialog(Context context) {
        this(context, R.style.Dorvatia_Dialog);
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId == 0 ? R.style.Dorvatia_Dialog : themeResId);
    }

    public void setLoadingView(FACommonLoadingView loadingView) {
        this.loadingView = loadingView;
    }

    public FACommonLoadingView getLoadingView() {
        return loadingView;
    }

    @Override
    public void show() {
        super.show();
        if (loadingView != null) {
            loadingView.startLoading();
        }
    }

    @Override
    public void dismiss() {
        if (loadingView != null) {
            loadingView.stopLoading();
        }
        super.dismiss();
    }

    /** Closes the dialog if it shows; called when its page goes away. */
    public void release() {
        if (isShowing()) {
            dismiss();
        }
        loadingView = null;
    }
}
