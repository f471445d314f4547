package com.dorvatia.love.common.guard;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.ImageView;

import com.zaltatro.common.AppHelper;

/**
 * Loads images into views, skipping views whose activity has gone away.
 */
public final class ImageLoadHelper {

    private ImageLoadHelper() {
    }

    public static void loadImage(String url, ImageView view, int placeholderRes) {
        if (view == null || isActivityDestroyed(view.getContext())) {
            return;
        }
        AppHelper.getImageLoader().displayImage(url, view, placeholderRes);
    }

    /** True when the context belongs to an activity that is finishing or destroyed. */
    public static boolean isActivityDestroyed(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                break;
            }
            context = base;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return context == null;
    }
}
