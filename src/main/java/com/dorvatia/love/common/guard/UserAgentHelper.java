package com.dorvatia.love.common.guard;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dorvatia.love.common.browser.h5.wrapper.FAWebView;
import com.dorvatia.love.common.browser.h5.wrapper.WebSettings;

/**
 * Marks the app's web views in their user agent ("... dorvatia/<version>"), so that the H5 pages
 * know they run inside the app and can use its bridge.
 */
public final class UserAgentHelper {

    static final String APP_TAG = " dorvatia/";

    private UserAgentHelper() {
    }

    public static void appendUserAgent(FAWebView webView) {
        WebSettings settings = webView.getSettings();
        String ua = settings.getUserAgentString();
        if (ua == null) {
            ua = "";
        }
        if (!ua.contains(APP_TAG)) {
            settings.setUserAgentString(ua + APP_TAG + versionName(webView.getContext()));
        }
    }

    private static String versionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "0" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }
}
