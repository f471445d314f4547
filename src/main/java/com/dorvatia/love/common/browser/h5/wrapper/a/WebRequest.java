/*
 * A read-only view of a request that gives its URL, main-frame flag, HTTP method and headers.
 */
package com.dorvatia.love.common.browser.h5.wrapper.a;

import android.net.Uri;

import java.util.Map;

public interface WebRequest {

    Uri getUrl();

    boolean isForMainFrame();

    String getMethod();

    Map<String, String> getRequestHeaders();
}
