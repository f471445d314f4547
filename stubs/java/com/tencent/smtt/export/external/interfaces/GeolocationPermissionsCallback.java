/* Stand-in for the Tencent X5 (TBS) web view SDK, which no registry serves: it hands on to android.webkit.WebView. */
package com.tencent.smtt.export.external.interfaces;

public interface GeolocationPermissionsCallback {
    void invoke(String origin, boolean allow, boolean retain);
}
