package com.dorvatia.love.common.guard;

import android.text.TextUtils;

import java.util.regex.Pattern;

import com.dorvatia.love.common.browser.h5.wrapper.FAWebView;

/**
 * Loads a page in the app's web view; an address without a scheme is taken as http.
 */
public final class WebViewHelper {

    // A leading scheme, not counting a host or localhost followed by a port.
    private static final Pattern SCHEME =
            Pattern.compile("^(?![^:/?#]*[.][^:/?#]*:\\d|(?i:localhost):\\d)[a-zA-Z][a-zA-Z0-9+.-]*:");

    private WebViewHelper() {
    }

    public static void loadUrl(FAWebView webView, String url) {
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        String target = url.trim();
        if (!SCHEME.matcher(target).find()) {
            target = "http://" + target;
        }
        webView.loadUrl(target);
    }
}
