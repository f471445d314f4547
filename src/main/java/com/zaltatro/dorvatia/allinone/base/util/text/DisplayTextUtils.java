/*
 * Forwards dp and sp to pixel conversion, and text cut to a width, to common.utils.DisplayUtils
 * unchanged, so results match callers that use that class directly.
 */
package com.zaltatro.dorvatia.allinone.base.util.text;

import android.content.Context;

import com.zaltatro.dorvatia.allinone.base.common.utils.DisplayUtils;

/**
 * Text cut to a width, with its dp/sp conversions.
 */
public class DisplayTextUtils {
    public static int dpToPx(Context context, float dp) {
        return DisplayUtils.dip2px(context, dp);
    }

    public static int spToPx(Context context, float sp) {
        return DisplayUtils.sp2px(context, sp);
    }

    public static String ellipsize(String text, float maxWidth, float textSize) {
        return DisplayUtils.ellipsizeText(text, maxWidth, textSize);
    }
}
