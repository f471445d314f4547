package com.dorvatia.love.common.widget;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * The root of a page that draws under the status bar: attached to its activity, it makes the
 * window resize for the soft keyboard, so that with fitsSystemWindows the content stays above
 * both the status bar and the keyboard.
 */
public class ContainerLayout extends FrameLayout {

    private Activity host;

    public ContainerLayout(Context context) {
        super(context);
    }

    public void attach(Activity activity) {
        this.host = activity;
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public void attachActivity(Activity activity) {
        attach(activity);
    }

    public void setHostContext(Activity activity) {
        attach(activity);
    }

    public Activity getHost() {
        return host;
    }
}
