/*
 * Subclass of the com.tencent.smtt.sdk WebView that adds no behaviour, passing each of its three
 * view constructors straight to the SDK superclass.
 */
package com.dorvatia.love.common.browser.h5.webview;

import android.content.Context;
import android.util.AttributeSet;

public class WebView extends com.tencent.smtt.sdk.WebView {
    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
