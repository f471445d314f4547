/*
 * Base set of page-loading callbacks for FAWebView, which wraps an instance in an X5 or a system
 * adapter. The request-based hooks reduce a WebRequest to its URL string and call the simpler
 * URL-based hooks, so a subclass can override either level. Apart from SSL errors and HTTP errors,
 * every default does nothing, returns false or returns null.
 */
package com.dorvatia.love.common.browser.h5.wrapper;

import android.graphics.Bitmap;

import com.dorvatia.love.common.browser.h5.wrapper.a.SslCancelCallback;
import com.dorvatia.love.common.browser.h5.wrapper.a.SslErrorAction;
import com.dorvatia.love.common.browser.h5.wrapper.a.WebError;
import com.dorvatia.love.common.browser.h5.wrapper.a.WebRequest;
import com.dorvatia.love.common.browser.h5.wrapper.a.WebResponse;

@SuppressWarnings("unused")
public class WebClient {
    public WebClient() {
    }

    /**
     * A null request or a null URL becomes "", so shouldInterceptLoad never receives null. By
     * default it returns null, and no replacement response is supplied.
     */
    public WebResponse shouldInterceptRequest(FAWebView view, WebRequest request) {
        return shouldInterceptLoad(view, request == null || request.getUrl() == null ?
                "" : request.getUrl().toString());
    }

    /**
     * Same reduction as above; with the default shouldOverrideUrl this returns false.
     */
    public boolean shouldOverrideUrlLoading(FAWebView view, WebRequest request) {
        return shouldOverrideUrl(view, request == null || request.getUrl() == null ?
                "" : request.getUrl().toString());
    }

    /**
     * By default this calls cancel() on the handler whenever one is given; error is not inspected.
     */
    public void onReceivedSslError(FAWebView view, SslCancelCallback handler, SslErrorAction error) {
        if (handler != null) {
            handler.cancel();
        }
    }

    /**
     * Only main-frame HTTP errors are forwarded; null requests and subresource errors are dropped.
     * A null error arrives as code 0 with a null description, for example onReceivedError(view, 0,
     * null, url). A null URL also becomes null.
     */
    public void onReceivedHttpError(FAWebView view, WebRequest request, WebError error) {
        if (request == null || !request.isForMainFrame()) return;

        onReceivedError(view, error == null ? 0 : error.getErrorCode(),
                error == null || error.getDescription() == null ? null : error.getDescription().toString(),
                request.getUrl() == null ? null : request.getUrl().toString());
    }

    public void onLoadRequest(FAWebView view, WebRequest request, WebResponse response) {
    }

    public void onPageFinished(FAWebView view, String url) {
    }

    public void onReceivedError(FAWebView view, int errorCode, String description, String failingUrl) {
    }

    public void onDoUpdateVisitedHistory(FAWebView view, String url, boolean isReload) {
    }

    public void onLoadResource(FAWebView view, String url) {
    }

    public void onPageCommitVisible(FAWebView view, String url) {
    }

    public void onPageStarted(FAWebView view, String url, Bitmap favicon) {
    }

    public boolean shouldOverrideUrl(FAWebView view, String url) {
        return false;
    }

    public WebResponse shouldInterceptLoad(FAWebView view, String url) {
        return null;
    }

}
