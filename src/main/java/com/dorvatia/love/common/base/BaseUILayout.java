package com.dorvatia.love.common.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The root of the pages with a top bar (fa_base_ui_layout). Under a translucent status bar it
 * paints a band of the status bar's height in the given colour, above its own content.
 */
public class BaseUILayout extends RelativeLayout {

    private final StatusBand band = new StatusBand(this);

    public BaseUILayout(Context context) {
        super(context);
    }

    public BaseUILayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWindowTranslucentStatus(boolean translucent) {
        band.setTranslucent(translucent);
    }

    public void setStatusBarColor(int colorRes) {
        band.setColorRes(colorRes);
    }

    /** The band shared by the base layouts: a coloured view as tall as the status bar. */
    static final class StatusBand {
        private final android.view.ViewGroup host;
        private View view;
        private boolean translucent;

        StatusBand(android.view.ViewGroup host) {
            this.host = host;
        }

        void setTranslucent(boolean translucent) {
            this.translucent = translucent;
            if (translucent && view == null) {
                view = new View(host.getContext());
                int id = host.getResources().getIdentifier("status_bar_height", "dimen", "android");
                int height = id > 0 ? host.getResources().getDimensionPixelSize(id) : 0;
                host.addView(view, 0, new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, height));
                view.setTranslationY(-height);
                host.setClipToPadding(false);
                host.setPadding(host.getPaddingLeft(), host.getPaddingTop() + height, host.getPaddingRight(), host.getPaddingBottom());
            }
        }

        void setColorRes(int colorRes) {
            if (view != null && translucent) {
                view.setBackgroundColor(host.getResources().getColor(colorRes));
            }
        }
    }
}
