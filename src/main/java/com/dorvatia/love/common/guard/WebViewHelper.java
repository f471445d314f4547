package com.dorvatia.love.common.guard;

import android.text.TextUtils;

import com.dorvatia.love.common.browser.h5.wrapper.FAWebView;

/**
 * Loads a page in the app's web view; an address without a scheme is taken as http.
 */
public final class WebViewHelper {

    private WebViewHelper() {
    }

    public static void loadUrl(FAWebView webView, String url) {
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        String target = url.trim();
        if (!target.contains("://") && !target.startsWith("javascript:") && !target.startsWith("about:")) {
            target = "http://" + target;
        }
        webView.loadUrl(target);
    }
}
