package com.zaltatro.dorvatia.allinone.base.common.utils;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;

/**
 * dp/sp conversion, the status bar's height and text cut to a width.
 */
public class DisplayUtils {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** text cut with "…" so that it fits maxWidth px at textSize px. */
    public static String ellipsizeText(String text, float maxWidth, float textSize) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return TextUtils.ellipsize(text, new android.text.TextPaint(paint), maxWidth, TextUtils.TruncateAt.END).toString();
    }
}
