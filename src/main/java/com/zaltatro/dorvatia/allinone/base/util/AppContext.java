package com.zaltatro.dorvatia.allinone.base.util;

import android.content.Context;

/**
 * The application context for library code that has none at hand.
 */
public class AppContext {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
