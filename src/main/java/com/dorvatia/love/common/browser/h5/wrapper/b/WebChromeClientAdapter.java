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

/**
 * Routes each engine chrome callback to the ChromeClient listener, passing the FAWebView wrapper
 * instead of the engine's WebView. With no listener, every call falls back to the engine's default
 * handling. Engine callback objects are wrapped in engine-neutral types so the listener never sees
 * engine classes. Each wrapper silently does nothing if the engine passed null.
 */
public class WebChromeClientAdapter extends WebChromeClient {
    private FAWebView webView;
    private ChromeClient listener;

    /**
     * listener may be null. A null listener makes every callback use the engine's default
     * behaviour.
     */
    public WebChromeClientAdapter(FAWebView webView, ChromeClient listener) {
        this.webView = webView;
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView webView, int i) {
        if(listener != null){
            // Passes this adapter's wrapper view, not the engine view received here, so listeners
            // only ever deal with FAWebView.
            listener.onProgressChanged(this.webView, i);
        }else{
            super.onProgressChanged(webView, i);
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String s) {
        if(listener != null){
            listener.onReceivedTitle(this.webView, s);
        }else{
            super.onReceivedTitle(webView, s);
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
    public void onReceivedTouchIconUrl(WebView webView, String s, boolean b) {
        if(listener != null){
            listener.onReceivedTouchIconUrl(this.webView, s, b);
        }else{
            super.onReceivedTouchIconUrl(webView, s, b);
        }
    }

    @Override
    public void onShowCustomView(View view, final IX5WebChromeClient.CustomViewCallback customViewCallback) {
        if(listener != null){
            // The wrapper relays onCustomViewHidden to the engine callback only when one was
            // given. Otherwise hiding the custom view reports nothing back.
            listener.onShowCustomViewDefault(view, new ChromeClient.CustomViewCallback() {
                @Override
                public void onCustomViewHidden() {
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
    public void onShowCustomView(View view, int i, final IX5WebChromeClient.CustomViewCallback customViewCallback) {
        if(listener != null){
            listener.onShowCustomView(view, i, new ChromeClient.CustomViewCallback() {
                @Override
                public void onCustomViewHidden() {
                    if(customViewCallback!=null){
                        customViewCallback.onCustomViewHidden();
                    }
                }
            });
        }else{
            super.onShowCustomView(view, i, customViewCallback);
        }
    }

    @Override
    public void onHideCustomView() {
        if(listener != null){
            listener.onHideCustomView();
        }else{
            super.onHideCustomView();
        }
    }

    @Override
    public boolean onCreateWindow(WebView webView, boolean b, boolean b1, Message message) {
        if(listener != null){
            // The listener's result replaces the default. Returning true tells the engine that the
            // listener takes over creating the window described by the message.
            return listener.onCreateWindow(this.webView, b, b1, message);
        }
        return super.onCreateWindow(webView, b, b1, message);
    }

    @Override
    public void onRequestFocus(WebView webView) {
        if(listener != null){
            listener.onCloseWindow(this.webView);
        }else{
            super.onRequestFocus(webView);
        }
    }

    @Override
    public void onCloseWindow(WebView webView) {
        if(listener != null){
            listener.onWindowClosed(this.webView);
        }else{
            super.onCloseWindow(webView);
        }
    }

    @Override
    public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
        if(listener != null){
            // The listener's boolean goes straight back to the engine as whether the dialog was
            // handled.
            return listener.onJsAlert(this.webView, s, s1, new JsDialogCallback() {
            });
        }
        return super.onJsAlert(webView, s, s1, jsResult);
    }

    @Override
    public boolean onJsConfirm(WebView webView, String s, String s1, JsResult jsResult) {
        if(listener != null){
            return listener.onJsConfirm(this.webView, s, s1, new JsDialogCallback() {
            });
        }
        return super.onJsConfirm(webView, s, s1, jsResult);
    }

    @Override
    public boolean onJsPrompt(WebView webView, String s, String s1, String s2, final JsPromptResult jsPromptResult) {
        if(listener != null){
            // The page only gets an answer through confirm on this wrapper, which forwards to the
            // engine's JsPromptResult if present.
            return listener.onJsPrompt(this.webView, s, s1, s2, new PromptCallback() {
                @Override
                public void confirm(String result) {
                    if(jsPromptResult != null){
                        jsPromptResult.confirm(result);
                    }
                }
            });
        }
        return super.onJsPrompt(webView, s, s1, s2, jsPromptResult);
    }

    @Override
    public boolean onJsBeforeUnload(WebView webView, String s, String s1, JsResult jsResult) {
        if(listener != null){
            return listener.onJsBeforeUnload(this.webView, s, s1, new JsDialogCallback() {
            });
        }
        return super.onJsBeforeUnload(webView, s, s1, jsResult);
    }

    @Override
    public boolean onJsTimeout() {
        if(listener != null){
            return listener.isJsDialogEnabled();
        }
        return super.onJsTimeout();
    }

    @Override
    public void onExceededDatabaseQuota(String s, String s1, long l, long l1, long l2, final WebStorage.QuotaUpdater quotaUpdater) {
        if(listener != null){
            // Relays the listener's new quota to the engine's updater. Nothing is sent if the
            // updater is null, so the engine's request stays unanswered.
            listener.onExceededDatabaseQuota(s, s1, l, l1, l2, new StorageCallbacks.QuotaCallback() {
                @Override
                public void onQuota(long newQuota) {
                    if(quotaUpdater!=null){
                        quotaUpdater.updateQuota(newQuota);
                    }
                }
            });
        }else{
            super.onExceededDatabaseQuota(s, s1, l, l1, l2, quotaUpdater);
        }
    }

    @Override
    public void onReachedMaxAppCacheSize(long l, long l1, final WebStorage.QuotaUpdater quotaUpdater) {
        if(listener != null){
            // Same relay as the database quota, applied to the app cache size limit.
            listener.onReachedMaxAppCacheSize(l, l1, new StorageCallbacks.QuotaCallback() {
                @Override
                public void onQuota(long newQuota) {
                    if(quotaUpdater!=null){
                        quotaUpdater.updateQuota(newQuota);
                    }
                }
            });
        }else{
            super.onReachedMaxAppCacheSize(l, l1, quotaUpdater);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String s, final GeolocationPermissionsCallback geolocationPermissionsCallback) {
        if(listener != null){
            // The permission decision reaches the engine only when the listener calls invoke. A
            // null engine callback makes that call do nothing.
            listener.onGeolocationPermissionsShowPrompt(s, new GeoPermissionCallback() {
                @Override
                public void invoke(String origin, boolean allow, boolean retain) {
                    if(geolocationPermissionsCallback != null){
                        geolocationPermissionsCallback.invoke(origin, allow, retain);
                    }
                }
            });
        }else{
            super.onGeolocationPermissionsShowPrompt(s, geolocationPermissionsCallback);
        }
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        if(listener != null){
            listener.onExitFullscreen();
        }else{
            super.onGeolocationPermissionsHidePrompt();
        }
    }

    @Override
    public void getVisitedHistory(final ValueCallback<String[]> valueCallback) {
        if(listener != null){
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
            // The listener receives an empty WebBridgeBase in place of the engine's
            // FileChooserParams. Returning true means the listener will deliver the chosen Uris,
            // or null to cancel, through the callback.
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
            // The single-Uri form of the chooser. acceptType and captureType are passed through
            // unchanged as strings.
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
