package com.dorvatia.love.common.base;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The root of pages without a top bar under a translucent status bar: a vertical layout whose
 * first band is the status bar's colour (see {@link BaseUILayout}).
 */
public class TranslucentStatusLayout extends LinearLayout {

    private final BaseUILayout.StatusBand band = new BaseUILayout.StatusBand(this);

    public TranslucentStatusLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setWindowTranslucentStatus(boolean translucent) {
        band.setTranslucent(translucent);
    }

    public void setStatusBarColor(int colorRes) {
        band.setColorRes(colorRes);
    }
}
