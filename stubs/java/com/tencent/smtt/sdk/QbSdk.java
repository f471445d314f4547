/* Stand-in for the Tencent X5 (TBS) web view SDK, which no registry serves: it hands on to android.webkit.WebView. */
package com.tencent.smtt.sdk;

public final class QbSdk {
    private QbSdk() {
    }

    /** The stand-in always runs the system web view. */
    public static boolean getIsSysWebViewForcedByOuter() {
        return true;
    }
}
