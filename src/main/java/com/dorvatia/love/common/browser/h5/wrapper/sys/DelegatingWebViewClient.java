/*
 * Adapts platform WebViewClient callbacks onto a WebClient delegate, handing it the FAWebView
 * wrapper in place of the platform WebView. With a non-null delegate, each callback is forwarded,
 * sometimes to a differently named WebClient method; with a null delegate, the stock WebViewClient
 * behaviour runs. WebResourceRequest and WebResourceError are wrapped in anonymous WebRequest and
 * WebError adapters that read the platform object at call time and return null, false or 0 when it
 * is null. Responses are converted between WebResponse and WebResourceResponse from their MIME
 * type, encoding and data stream.
 */
package com.dorvatia.love.common.browser.h5.wrapper.sys;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvatia.love.common.browser.h5.wrapper.FAWebView;
import com.dorvatia.love.common.browser.h5.wrapper.WebClient;
import com.dorvatia.love.common.browser.h5.wrapper.a.SslCancelCallback;
import com.dorvatia.love.common.browser.h5.wrapper.a.SslErrorAction;
import com.dorvatia.love.common.browser.h5.wrapper.a.WebError;
import com.dorvatia.love.common.browser.h5.wrapper.a.WebRequest;
import com.dorvatia.love.common.browser.h5.wrapper.a.WebResponse;

import java.util.Map;

public class DelegatingWebViewClient extends WebViewClient {
    /**
     * When null, every override takes the super fallback.
     */
    private WebClient delegate;
    /**
     * Passed to the delegate in every forwarded call that has a view argument, in place of the
     * view the system supplies.
     */
    private FAWebView webView;

    public DelegatingWebViewClient(FAWebView webView, WebClient delegate) {
        this.delegate = delegate;
        this.webView = webView;

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if(delegate!=null){
            delegate.onPageFinished(this.webView,url);
        }else {
            super.onPageFinished(view,url);
        }
    }

    /**
     * In this legacy String form, the delegate's shouldOverrideUrl result is returned; under the
     * platform contract, true stops the WebView from loading url itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if(delegate!=null){
            return delegate.shouldOverrideUrl(this.webView,url);
        }
        return super.shouldOverrideUrlLoading(view,url);
    }

    /**
     * In this request form, a WebRequest view of request is built and the delegate's
     * shouldOverrideUrlLoading answer is returned.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final WebResourceRequest request) {
        if(delegate!=null){
            // Each getter checks request for null when called and otherwise reads the platform
            // request. The RequiresApi LOLLIPOP marks match the API 21 minimum of the
            // WebResourceRequest getters, and the same adapter shape is repeated in the methods
            // below.
            WebRequest webRequest=new WebRequest() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public Uri getUrl() {
                    if(request==null){
                        return null;
                    }else {
                        return request.getUrl();
                    }
                }

                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public boolean isForMainFrame() {
                    if(request==null){
                        return false;
                    }else {
                        return request.isForMainFrame();
                    }
                }

                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public String getMethod() {
                    if(request==null){
                        return null;
                    }else {
                        return request.getMethod();
                    }
                }

                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public Map<String, String> getRequestHeaders() {
                    if(request==null){
                        return null;
                    }else {
                        return request.getRequestHeaders();
                    }
                }
            };
            return delegate.shouldOverrideUrlLoading(this.webView,webRequest);
         }
        return super.shouldOverrideUrlLoading(view,request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if(delegate!=null){
            delegate.onPageStarted(this.webView,url,favicon);
        }else {
            super.onPageStarted(view,url,favicon);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if(delegate!=null){
            delegate.onLoadResource(this.webView,url);
        }else {
            super.onLoadResource(view,url);
        }
    }

    /**
     * The platform calls this only from API 23 onward, so on older devices the delegate's
     * onPageCommitVisible is never reached.
     */
    @Override
    public void onPageCommitVisible(WebView view, String url) {
        if(delegate!=null){
            delegate.onPageCommitVisible(this.webView,url);
        }else {
            super.onPageCommitVisible(view,url);
        }
    }

    /**
     * A null WebResponse from shouldInterceptLoad becomes a null WebResourceResponse, which lets
     * the WebView fetch url itself. Otherwise, a response is built from the delegate's MIME type,
     * encoding and data.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if(delegate!=null){
            WebResponse result= delegate.shouldInterceptLoad(this.webView,url);
            return result==null?null:new WebResourceResponse(result.getMimeType(),result.getEncoding(),result.getData());
        }
        return super.shouldInterceptRequest(view,url);
    }

    /**
     * Uses the same conversion as the String form, but the delegate's shouldInterceptRequest
     * receives a WebRequest adapter. The platform invokes this off the UI thread, so the delegate
     * runs there too.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, final WebResourceRequest request) {
        if(delegate!=null){
            WebRequest webRequest=new WebRequest() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public Uri getUrl() {
                    if(request==null){
                        return null;
                    }else {
                        return request.getUrl();
                    }
                }

                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public boolean isForMainFrame() {
                    if(request==null){
                        return false;
                    }else {
                        return request.isForMainFrame();
                    }
                }

                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public String getMethod() {
                    if(request==null){
                        return null;
                    }else {
                        return request.getMethod();
                    }
                }

                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public Map<String, String> getRequestHeaders() {
                    if(request==null){
                        return null;
                    }else {
                        return request.getRequestHeaders();
                    }
                }
            };
            WebResponse result= delegate.shouldInterceptRequest(this.webView,webRequest);
            return result==null?null:new WebResourceResponse(result.getMimeType(),result.getEncoding(),result.getData());
        }
        return super.shouldInterceptRequest(view,request);
    }

    /**
     * The legacy error form passes the numeric errorCode, description and failingUrl through
     * unchanged.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if(delegate!=null){
            delegate.onReceivedError(this.webView,errorCode,description,failingUrl);
        }else {
            super.onReceivedError(view,errorCode,description,failingUrl);
        }
    }

    /**
     * The request-based error is delivered to the delegate's onReceivedHttpError, paired with a
     * WebError adapter over error.
     */
    @Override
    public void onReceivedError(WebView view, final WebResourceRequest request, final WebResourceError error) {
        if(delegate!=null){
            delegate.onReceivedHttpError(this.webView, new WebRequest() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public Uri getUrl() {
                    if(request==null){
                        return null;
                    }else {
                        return request.getUrl();
                    }
                }

                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public boolean isForMainFrame() {
                    if(request==null){
                        return false;
                    }else {
                        return request.isForMainFrame();
                    }
                }

                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public String getMethod() {
                    if(request==null){
                        return null;
                    }else {
                        return request.getMethod();
                    }
                }

                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public Map<String, String> getRequestHeaders() {
                    if(request==null){
                        return null;
                    }else {
                        return request.getRequestHeaders();
                    }
                }
            }, new WebError() {
                // The WebResourceError getters need API 23; a null error reads as code 0 with a
                // null description.
                @Override
                @RequiresApi(api = Build.VERSION_CODES.M)
                public int getErrorCode() {
                    if(error==null){
                        return 0;
                    }else {
                        return error.getErrorCode();
                    }
                }

                @Override
                @RequiresApi(api = Build.VERSION_CODES.M)
                public CharSequence getDescription() {
                    if(error==null){
                        return null;
                    }else {
                        return error.getDescription();
                    }
                }
            });
        }else {
            super.onReceivedError(view,request,error);
        }
    }

    /**
     * HTTP error responses go to the delegate's onLoadRequest. errorResponse is converted into a
     * WebResponse from its MIME type, encoding and data, or passed as null when absent.
     */
    @Override
    public void onReceivedHttpError(WebView view, final WebResourceRequest request, final WebResourceResponse errorResponse) {
        if(delegate!=null){
            delegate.onLoadRequest(this.webView, new WebRequest() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public Uri getUrl() {
                    if(request==null){
                        return null;
                    }else {
                        return request.getUrl();
                    }
                }

                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public boolean isForMainFrame() {
                    if(request==null){
                        return false;
                    }else {
                        return request.isForMainFrame();
                    }
                }

                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public String getMethod() {
                    if(request==null){
                        return null;
                    }else {
                        return request.getMethod();
                    }
                }

                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public Map<String, String> getRequestHeaders() {
                    if(request==null){
                        return null;
                    }else {
                        return request.getRequestHeaders();
                    }
                }
            }, errorResponse==null?null:new WebResponse(errorResponse.getMimeType(),errorResponse.getEncoding(),errorResponse.getData()));
        }else {
            super.onReceivedHttpError(view,request,errorResponse);
        }
    }

    /**
     * The delegate receives a cancel bridge that calls handler.cancel when handler is non-null,
     * plus an SslErrorAction with no members overridden. The SslError itself is not passed on, and
     * super is skipped in this branch.
     */
    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        if(delegate!=null){
            delegate.onReceivedSslError(this.webView, new SslCancelCallback() {
                @Override
                public void cancel() {
                    if(handler!=null){
                        handler.cancel();
                    }
                }
            }, new SslErrorAction() {

            });
        }else {
            super.onReceivedSslError(view,handler,error);
        }
    }

    /**
     * Forwarded as onDoUpdateVisitedHistory; isReload is the platform's flag for a reload of the
     * same URL.
     */
    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if(delegate!=null){
            delegate.onDoUpdateVisitedHistory(this.webView,url,isReload);
        }else {
            super.doUpdateVisitedHistory(view,url,isReload);
        }
    }
}
