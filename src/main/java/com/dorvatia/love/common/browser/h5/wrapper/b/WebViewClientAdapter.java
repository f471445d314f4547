/*
 * Bridges the page-load callbacks of the smtt SDK to a WebClient listener. When a listener is set,
 * it gets each event with the stored FAWebView in place of the SDK view; when no listener is set,
 * the superclass default handles it. SDK requests, errors and responses are wrapped in WebRequest,
 * WebError and WebResponse views. Their getters return null, false or 0 when the underlying SDK
 * object is null. Results from the listener flow back by conversion: a WebResponse is copied into
 * a new WebResourceResponse, and null stays null.
 */
package com.dorvatia.love.common.browser.h5.wrapper.b;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.dorvatia.love.common.browser.h5.wrapper.FAWebView;
import com.dorvatia.love.common.browser.h5.wrapper.WebClient;
import com.dorvatia.love.common.browser.h5.wrapper.a.SslCancelCallback;
import com.dorvatia.love.common.browser.h5.wrapper.a.SslErrorAction;
import com.dorvatia.love.common.browser.h5.wrapper.a.WebError;
import com.dorvatia.love.common.browser.h5.wrapper.a.WebRequest;
import com.dorvatia.love.common.browser.h5.wrapper.a.WebResponse;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Map;

public class WebViewClientAdapter extends WebViewClient {
    /**
     * This is handed to the listener in place of every SDK WebView argument; the parameter of the
     * same name shadows it, hence the this. qualifier.
     */
    private FAWebView webView;
    /**
     * When null, every override falls back to the superclass; it is fixed at construction.
     */
    private WebClient listener;

    public WebViewClientAdapter(FAWebView webView, WebClient listener) {
        this.webView = webView;
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        if(listener != null){
            listener.onPageFinished(this.webView, url);
        }else{
            super.onPageFinished(webView, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if(listener != null){
            // The string form goes to shouldOverrideUrl, and the request form below goes to
            // shouldOverrideUrlLoading. Returning true tells the SDK that the listener took over
            // the URL.
            return listener.shouldOverrideUrl(this.webView, url);
        }
        return super.shouldOverrideUrlLoading(webView, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, final WebResourceRequest webRequest) {
        if(listener != null){
            // The anonymous WebRequest reads the SDK request on each getter call and keeps no copy
            // of its values. The RequiresApi annotations mark the getters for API 21 and up for
            // lint only and add no runtime check.
            return listener.shouldOverrideUrlLoading(this.webView, new WebRequest() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public Uri getUrl() {
                    return webRequest == null ? null : webRequest.getUrl();
                }

                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean isForMainFrame() {
                    // A null request counts as not main-frame, because && stops at the null check.
                    return webRequest != null && webRequest.isForMainFrame();
                }

                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public String getMethod() {
                    return webRequest == null ? null : webRequest.getMethod();
                }

                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public Map<String, String> getRequestHeaders() {
                    return webRequest == null ? null : webRequest.getRequestHeaders();
                }
            });
        }
        // Without a listener, the SDK default decides whether to override.
        return super.shouldOverrideUrlLoading(webView, webRequest);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        if(listener != null){
            listener.onPageStarted(this.webView, url, bitmap);
        }else{
            super.onPageStarted(webView, url, bitmap);
        }
    }

    @Override
    public void onLoadResource(WebView webView, String url) {
        if(listener != null){
            listener.onLoadResource(this.webView, url);
        }else{
            super.onLoadResource(webView, url);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        if(listener != null){
            // A null from the listener returns null to the SDK. Otherwise only the MIME type,
            // encoding and stream are copied into a new WebResourceResponse.
            WebResponse response = listener.shouldInterceptLoad(this.webView, url);
            return response == null ? null : new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData());
        }
        return super.shouldInterceptRequest(webView, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, final WebResourceRequest webRequest) {
        if(listener != null){
            // Wraps the request the same way as shouldOverrideUrlLoading, here for the listener's
            // shouldInterceptRequest.
            WebResponse response = listener.shouldInterceptRequest(this.webView, new WebRequest() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public Uri getUrl() {
                    return webRequest == null ? null : webRequest.getUrl();
                }

                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean isForMainFrame() {
                    return webRequest != null && webRequest.isForMainFrame();
                }

                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public String getMethod() {
                    return webRequest == null ? null : webRequest.getMethod();
                }

                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public Map<String, String> getRequestHeaders() {
                    return webRequest == null ? null : webRequest.getRequestHeaders();
                }
            });
            // Converts the same way as the string form: null stays null, and otherwise the type,
            // encoding and data form a new WebResourceResponse.
            return response == null ? null : new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData());
        }
        return super.shouldInterceptRequest(webView, webRequest);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        if(listener != null){
            // The numeric-code form goes to the listener's onReceivedError with the code,
            // description and failing URL unchanged.
            listener.onReceivedError(this.webView, errorCode, description, failingUrl);
        }else{
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedError(WebView webView, final WebResourceRequest webRequest, final WebResourceError webError) {
        if(listener != null){
            // The request-based error is routed to the listener's onReceivedHttpError, with the
            // request and the error both wrapped.
            listener.onReceivedHttpError(this.webView, new WebRequest() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public Uri getUrl() {
                    return webRequest == null ? null : webRequest.getUrl();
                }

                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean isForMainFrame() {
                    return webRequest != null && webRequest.isForMainFrame();
                }

                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public String getMethod() {
                    return webRequest == null ? null : webRequest.getMethod();
                }

                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public Map<String, String> getRequestHeaders() {
                    return webRequest == null ? null : webRequest.getRequestHeaders();
                }
            }, new WebError() {
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public int getErrorCode() {
                    // A null SDK error gives code 0 and a null description, so the listener can
                    // read both without checking.
                    return webError == null ? 0 : webError.getErrorCode();
                }

                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public CharSequence getDescription() {
                    return webError == null ? null : webError.getDescription();
                }
            });
        }else{
            super.onReceivedError(webView, webRequest, webError);
        }
    }

    @Override
    public void onReceivedHttpError(WebView webView, final WebResourceRequest webRequest, final WebResourceResponse webResponse) {
        if(listener != null){
            // HTTP error responses go to the listener's onLoadRequest. The SDK response is copied
            // into a WebResponse from its MIME type, encoding and data, or passed as null when it
            // is absent.
            listener.onLoadRequest(this.webView, new WebRequest() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public Uri getUrl() {
                    return webRequest == null ? null : webRequest.getUrl();
                }

                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean isForMainFrame() {
                    return webRequest != null && webRequest.isForMainFrame();
                }

                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public String getMethod() {
                    return webRequest == null ? null : webRequest.getMethod();
                }

                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public Map<String, String> getRequestHeaders() {
                    return webRequest == null ? null : webRequest.getRequestHeaders();
                }
            }, webResponse==null?null:new WebResponse(webResponse.getMimeType(), webResponse.getEncoding(), webResponse.getData()));
        }else{
            super.onReceivedHttpError(webView, webRequest, webResponse);
        }
    }

    @Override
    public void onReceivedSslError(WebView webView, final SslErrorHandler sslErrorHandler, SslError sslError) {
        if(listener!=null){
            // The listener gets a cancel callback, which reaches sslErrorHandler when that is
            // non-null, plus an empty SslErrorAction. The SslError itself is not passed on.
            listener.onReceivedSslError(this.webView, new SslCancelCallback() {
                @Override
                public void cancel() {
                    // Guards against a missing handler, so calling cancel on a null handler does
                    // nothing instead of throwing.
                    if(sslErrorHandler!=null){
                        sslErrorHandler.cancel();
                    }
                }
            }, new SslErrorAction() {
            });
        }else{
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        if(listener != null){
            // The URL and the isReload flag pass through unchanged to the listener's
            // onDoUpdateVisitedHistory.
            listener.onDoUpdateVisitedHistory(this.webView, url, isReload);
        }else{
            super.doUpdateVisitedHistory(webView, url, isReload);
        }
    }
}
