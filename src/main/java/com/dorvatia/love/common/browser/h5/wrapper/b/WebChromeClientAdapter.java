/*
 * Bridges the chrome-client callbacks of the smtt SDK to a ChromeClient listener. Each override
 * follows one rule: when a listener is set, the event goes to it, with the FAWebView stored at
 * construction in place of the SDK's WebView; otherwise the superclass default handles it. SDK
 * callback objects are wrapped in this package's small interfaces. Each wrapper checks the SDK
 * object for null before passing a result back, so the listener never handles SDK types directly.
 * Both fields are fixed in the constructor, so every event takes the same forward-or-default path.
 */
package com.dorvatia.love.common.browser.h5.wrapper.b;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import com.dorvatia.love.common.browser.h5.wrapper.ChromeClient;
import com.dorvatia.love.common.browser.h5.wrapper.FAWebView;
import com.dorvatia.love.common.browser.h5.wrapper.a.GeoPermissionCallback;
import com.dorvatia.love.common.browser.h5.wrapper.a.JsDialogCallback;
import com.dorvatia.love.common.browser.h5.wrapper.a.PromptCallback;
import com.dorvatia.love.common.browser.h5.wrapper.a.ResultCallback;
import com.dorvatia.love.common.browser.h5.wrapper.a.StorageCallbacks;
import com.dorvatia.love.common.browser.h5.wrapper.a.WebBridgeBase;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;

public class WebChromeClientAdapter extends WebChromeClient {
    /**
     * This is handed to the listener in place of every SDK WebView argument, stored exactly as
     * given.
     */
    private FAWebView webView;
    /**
     * When null, every override takes the superclass path; it is set only in the constructor.
     */
    private ChromeClient listener;

    public WebChromeClientAdapter(FAWebView webView, ChromeClient listener) {
        this.webView = webView;
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        if(listener != null){
            // Needs the this. qualifier because the parameter of the same name shadows the field;
            // without it the listener would get the SDK view instead of the wrapper.
            listener.onProgressChanged(this.webView, newProgress);
        }else{
            super.onProgressChanged(webView, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        if(listener != null){
            listener.onReceivedTitle(this.webView, title);
        }else{
            super.onReceivedTitle(webView, title);
        }
    }

    @Override
    public void onReceivedIcon(WebView webView, Bitmap bitmap) {
        if(listener != null){
            listener.onReceivedIcon(this.webView, bitmap);
        }else{
            super.onReceivedIcon(webView, bitmap);
        }
    }

    @Override
    public void onReceivedTouchIconUrl(WebView webView, String url, boolean precomposed) {
        if(listener != null){
            // The URL and the precomposed flag pass through unchanged.
            listener.onReceivedTouchIconUrl(this.webView, url, precomposed);
        }else{
            super.onReceivedTouchIconUrl(webView, url, precomposed);
        }
    }

    @Override
    public void onShowCustomView(View view, final IX5WebChromeClient.CustomViewCallback customViewCallback) {
        if(listener != null){
            // The two-argument form goes to onShowCustomViewDefault, kept apart from the
            // orientation-aware onShowCustomView below. The SDK callback is wrapped so the
            // listener can report the view as hidden.
            listener.onShowCustomViewDefault(view, new ChromeClient.CustomViewCallback() {
                @Override
                public void onCustomViewHidden() {
                    // Guards against a missing SDK callback; without it, reporting the view hidden
                    // would throw a NullPointerException.
                    if(customViewCallback!=null){
                        customViewCallback.onCustomViewHidden();
                    }
                }
            });
        }else{
            super.onShowCustomView(view, customViewCallback);
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, final IX5WebChromeClient.CustomViewCallback customViewCallback) {
        if(listener != null){
            // Wraps the callback the same way as the two-argument form, and passes
            // requestedOrientation through unchanged.
            listener.onShowCustomView(view, requestedOrientation, new ChromeClient.CustomViewCallback() {
                @Override
                public void onCustomViewHidden() {
                    if(customViewCallback!=null){
                        customViewCallback.onCustomViewHidden();
                    }
                }
            });
        }else{
            super.onShowCustomView(view, requestedOrientation, customViewCallback);
        }
    }

    @Override
    public void onHideCustomView() {
        if(listener != null){
            // There are no arguments to translate; the listener decides how to take the custom
            // view down.
            listener.onHideCustomView();
        }else{
            super.onHideCustomView();
        }
    }

    @Override
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        if(listener != null){
            // The listener's boolean is returned to the SDK as the answer, and the Message is
            // passed on untouched.
            return listener.onCreateWindow(this.webView, isDialog, isUserGesture, message);
        }
        return super.onCreateWindow(webView, isDialog, isUserGesture, message);
    }

    @Override
    public void onRequestFocus(WebView webView) {
        if(listener != null){
            listener.onRequestFocus(this.webView);
        }else{
            super.onRequestFocus(webView);
        }
    }

    @Override
    public void onCloseWindow(WebView webView) {
        if(listener != null){
            // Routed to the listener's onWindowClosed, which is named differently from the SDK
            // callback.
            listener.onWindowClosed(this.webView);
        }else{
            super.onCloseWindow(webView);
        }
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        if(listener != null){
            // The listener gets an empty JsDialogCallback instead of jsResult, and its boolean is
            // returned to the SDK.
            return listener.onJsAlert(this.webView, url, message, new JsDialogCallback() {
            });
        }
        return super.onJsAlert(webView, url, message, jsResult);
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
        if(listener != null){
            return listener.onJsConfirm(this.webView, url, message, new JsDialogCallback() {
            });
        }
        return super.onJsConfirm(webView, url, message, jsResult);
    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, final JsPromptResult jsPromptResult) {
        if(listener != null){
            // Here the listener's answer is routed back: confirm(result) calls
            // jsPromptResult.confirm when jsPromptResult is non-null, and does nothing otherwise.
            return listener.onJsPrompt(this.webView, url, message, defaultValue, new PromptCallback() {
                @Override
                public void confirm(String result) {
                    if(jsPromptResult != null){
                        jsPromptResult.confirm(result);
                    }
                }
            });
        }
        return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
    }

    @Override
    public boolean onJsBeforeUnload(WebView webView, String url, String message, JsResult jsResult) {
        if(listener != null){
            // Same pattern as onJsAlert: an empty callback goes in, and the listener's boolean is
            // returned.
            return listener.onJsBeforeUnload(this.webView, url, message, new JsDialogCallback() {
            });
        }
        return super.onJsBeforeUnload(webView, url, message, jsResult);
    }

    @Override
    public boolean onJsTimeout() {
        if(listener != null){
            // The answer comes from the listener's isJsDialogEnabled flag rather than from a
            // method specific to timeouts.
            return listener.isJsDialogEnabled();
        }
        return super.onJsTimeout();
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, final WebStorage.QuotaUpdater quotaUpdater) {
        if(listener != null){
            // The URL, the identifier and the three sizes pass through unchanged. The quota
            // callback passes the chosen value to quotaUpdater.updateQuota, or drops it when the
            // updater is null.
            listener.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, new StorageCallbacks.QuotaCallback() {
                @Override
                public void onQuota(long newQuota) {
                    if(quotaUpdater!=null){
                        quotaUpdater.updateQuota(newQuota);
                    }
                }
            });
        }else{
            super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
        }
    }

    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, final WebStorage.QuotaUpdater quotaUpdater) {
        if(listener != null){
            // Uses the same quota wrapping as the database case, here for the app-cache limit.
            listener.onReachedMaxAppCacheSize(requiredStorage, quota, new StorageCallbacks.QuotaCallback() {
                @Override
                public void onQuota(long newQuota) {
                    if(quotaUpdater!=null){
                        quotaUpdater.updateQuota(newQuota);
                    }
                }
            });
        }else{
            super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissionsCallback geolocationPermissionsCallback) {
        if(listener != null){
            // The inner invoke sends its own origin parameter, not the outer one, so the origin
            // the SDK receives is whatever the listener supplies.
            listener.onGeolocationPermissionsShowPrompt(origin, new GeoPermissionCallback() {
                @Override
                public void invoke(String origin, boolean allow, boolean retain) {
                    if(geolocationPermissionsCallback != null){
                        geolocationPermissionsCallback.invoke(origin, allow, retain);
                    }
                }
            });
        }else{
            super.onGeolocationPermissionsShowPrompt(origin, geolocationPermissionsCallback);
        }
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        if(listener != null){
            // Nothing to wrap; the listener only learns that the prompt should go away.
            listener.onGeolocationPermissionsHidePrompt();
        }else{
            super.onGeolocationPermissionsHidePrompt();
        }
    }

    @Override
    public void getVisitedHistory(final ValueCallback<String[]> valueCallback) {
        if(listener != null){
            // Visited-history requests go to the listener's onRequestPermissions. The String array
            // it supplies reaches valueCallback when that is non-null.
            listener.onRequestPermissions(new ResultCallback<String[]>() {
                @Override
                public void onResult(String[] result) {
                    if(valueCallback != null){
                        valueCallback.onReceiveValue(result);
                    }
                }
            });
        }else{
            super.getVisitedHistory(valueCallback);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if(listener != null){
            // The listener gets the wrapper view, a Uri-array callback and an empty WebBridgeBase;
            // fileChooserParams is not passed on. The listener's boolean is returned to the SDK.
            return listener.onShowFileChooser(this.webView, new ResultCallback<Uri[]>() {
                @Override
                public void onResult(Uri[] result) {
                    if(filePathCallback != null){
                        filePathCallback.onReceiveValue(result);
                    }
                }
            }, new WebBridgeBase() {
            });
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    @Override
    public void openFileChooser(final ValueCallback<Uri> uploadMsg, String acceptType, String captureType) {
        if(listener != null){
            // The single-Uri chooser path: one Uri goes back through uploadMsg, and the accept and
            // capture strings pass through unchanged.
            listener.onOpenFileChooser(new ResultCallback<Uri>() {
                @Override
                public void onResult(Uri result) {
                    if(uploadMsg != null){
                        uploadMsg.onReceiveValue(result);
                    }
                }
            }, acceptType, captureType);
        }else{
            super.openFileChooser(uploadMsg, acceptType, captureType);
        }
    }
}
