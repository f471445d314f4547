package com.zaltatro.dorvatia.allinone.base.util.ui;

import android.content.Context;

/**
 * The display helpers under the name the room screens import.
 */
public class DisplayUtils extends com.zaltatro.dorvatia.allinone.base.common.utils.DisplayUtils {
    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static String ellipsize(String text, float maxWidth, float textSize) {
        return ellipsizeText(text, maxWidth, textSize);
    }
}
