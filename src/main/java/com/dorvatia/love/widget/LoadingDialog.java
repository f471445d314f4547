package com.dorvatia.love.widget;

import android.content.Context;

/**
 * The main frame's loading dialog (see {@link com.dorvatia.love.common.loading.LoadingDialog}).
 */
public class LoadingDialog extends com.dorvatia.love.common.loading.LoadingDialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
