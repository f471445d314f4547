/* Stand-in for the Tencent X5 (TBS) web view SDK, which no registry serves: it hands on to android.webkit.WebView. */
package com.tencent.smtt.export.external.extension.interfaces;

/** The X5 engine's extras; the system engine has none (WebView.getX5WebViewExtension is null). */
public interface IX5WebViewExtension {
    void setScrollBarFadingEnabled(boolean enabled);
}
