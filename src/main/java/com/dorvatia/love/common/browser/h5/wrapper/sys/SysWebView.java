/*
 * Subclasses the platform WebView without adding behaviour; each constructor passes its arguments
 * straight to the matching WebView constructor, so the view can be created in code or inflated
 * from XML.
 */
package com.dorvatia.love.common.browser.h5.wrapper.sys;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

//系统内核的webview的包装
public class SysWebView extends WebView {

    public SysWebView(Context context) {
        super(context);
    }

    public SysWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SysWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
