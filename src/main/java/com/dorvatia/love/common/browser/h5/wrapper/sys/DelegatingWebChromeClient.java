/*
 * Adapts the platform WebChromeClient callbacks onto a ChromeClient delegate, and hands the
 * delegate the FAWebView wrapper given at construction in place of the platform WebView. Each
 * override checks the delegate. When it is non-null, the event and its arguments are forwarded,
 * sometimes to a differently named ChromeClient method. When it is null, the stock WebChromeClient
 * behaviour runs instead. Platform result objects such as CustomViewCallback, JsPromptResult,
 * QuotaUpdater, GeolocationPermissions.Callback and ValueCallback are wrapped in small callbacks
 * that pass the delegate's answer back only when the platform object is non-null. Both fields are
 * set once in the constructor and only read afterwards.
 */
package com.dorvatia.love.common.browser.h5.wrapper.sys;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.dorvatia.love.common.browser.h5.wrapper.ChromeClient;
import com.dorvatia.love.common.browser.h5.wrapper.FAWebView;
import com.dorvatia.love.common.browser.h5.wrapper.a.GeoPermissionCallback;
import com.dorvatia.love.common.browser.h5.wrapper.a.JsDialogCallback;
import com.dorvatia.love.common.browser.h5.wrapper.a.PromptCallback;
import com.dorvatia.love.common.browser.h5.wrapper.a.ResultCallback;
import com.dorvatia.love.common.browser.h5.wrapper.a.StorageCallbacks;
import com.dorvatia.love.common.browser.h5.wrapper.a.WebBridgeBase;

public class DelegatingWebChromeClient extends WebChromeClient {
    /**
     * Receives every forwarded event; when null, every override falls back to the super
     * implementation.
     */
    private ChromeClient delegate;
    /**
     * Handed to the delegate instead of the platform WebView that the system passes in, so
     * delegate code works against FAWebView; callbacks without a view argument never use it.
     */
    private FAWebView webView;


    public DelegatingWebChromeClient(FAWebView webView, ChromeClient delegate) {
        this.webView = webView;
        this.delegate=delegate;
    }

    /**
     * newProgress is passed on unchanged; the platform reports it as a percentage from 0 to 100.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if(delegate!=null){
            delegate.onProgressChanged(this.webView,newProgress);
        }else {
            super.onProgressChanged(view,newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if(delegate!=null){
            delegate.onReceivedTitle(this.webView,title);
        }else {
            super.onReceivedTitle(view,title);
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        if(delegate!=null){
            delegate.onReceivedIcon(this.webView, icon);
        }else {
            super.onReceivedIcon(view,icon);
        }
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        if(delegate!=null){
            delegate.onReceivedTouchIconUrl(this.webView, url, precomposed);
        }else {
            super.onReceivedTouchIconUrl(view,url,precomposed);
        }
    }

    /**
     * The two-argument form maps onto the delegate's onShowCustomViewDefault. The callback is
     * captured in a final local so the anonymous ChromeClient.CustomViewCallback can reach it, and
     * onCustomViewHidden on a null platform callback is silently skipped.
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        final CustomViewCallback customViewCallback=callback;
        if(delegate!=null){
            delegate.onShowCustomViewDefault(view, new ChromeClient.CustomViewCallback() {
                @Override
                public void onCustomViewHidden() {
                    if(customViewCallback!=null){
                        customViewCallback.onCustomViewHidden();
                    }
                }
            });
        }else {
            super.onShowCustomView(view,callback);
        }
    }

    /**
     * The three-argument form goes to delegate.onShowCustomView with requestedOrientation
     * forwarded as is, using the same null-guarded bridge for the hidden notification.
     */
    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        final CustomViewCallback customViewCallback=callback;
        if(delegate!=null){
            delegate.onShowCustomView(view, requestedOrientation, new ChromeClient.CustomViewCallback() {
                @Override
                public void onCustomViewHidden() {
                    if(customViewCallback!=null){
                        customViewCallback.onCustomViewHidden();
                    }
                }
            });
        }else {
            super.onShowCustomView(view,requestedOrientation,callback);
        }
    }

    @Override
    public void onHideCustomView() {
        if(delegate!=null){
            delegate.onHideCustomView();
        }else {
            super.onHideCustomView();
        }
    }

    /**
     * Returns the delegate's decision directly and passes resultMsg through untouched; under the
     * platform contract, a true return obliges the receiver to deliver resultMsg with the new
     * WebView.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        if(delegate!=null){
            return delegate.onCreateWindow(this.webView, isDialog, isUserGesture, resultMsg);
        }else {
            return super.onCreateWindow(view,isDialog,isUserGesture,resultMsg);
        }
    }

    @Override
    public void onRequestFocus(WebView view) {
        if(delegate!=null){
            delegate.onRequestFocus(this.webView);
        }else {
            super.onRequestFocus(view);
        }
    }

    /**
     * Platform close requests reach the delegate under the name onWindowClosed.
     */
    @Override
    public void onCloseWindow(WebView view) {
        if(delegate!=null){
            delegate.onWindowClosed(this.webView);
        }else {
            super.onCloseWindow(view);
        }
    }

    /**
     * The delegate receives a JsDialogCallback with no members overridden rather than result, and
     * its boolean becomes the platform answer; the confirm and before-unload handlers below follow
     * the same pattern.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if(delegate!=null){
            return delegate.onJsAlert(this.webView, url, message, new JsDialogCallback() {});
        }else {
            return super.onJsAlert(view,url,message,result);
        }
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        if(delegate!=null){
            return delegate.onJsConfirm(this.webView, url, message, new JsDialogCallback() {});
        }else {
            return super.onJsConfirm(view,url,message,result);
        }
    }

    /**
     * The PromptCallback's confirm(String) is the delegate's route back to the page: it calls
     * result.confirm with the given text, or does nothing when the platform result is null.
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        final JsPromptResult promptResult=result;
        if(delegate!=null){
            return delegate.onJsPrompt(this.webView, url, message, defaultValue, new PromptCallback() {
                @Override
                public void confirm(String result) {
                    if(promptResult!=null){
                        promptResult.confirm(result);
                    }
                }
            });
        }else {
            return super.onJsPrompt(view,url,message,defaultValue,result);
        }
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        if(delegate!=null){
            return delegate.onJsBeforeUnload(this.webView, url, message, new JsDialogCallback() {});
        }else {
            return super.onJsBeforeUnload(view,url,message,result);
        }
    }

    /**
     * With a delegate present, the timeout answer comes from isJsDialogEnabled; only without one
     * does super decide.
     */
    @Override
    public boolean onJsTimeout() {
        if(delegate!=null){
            return delegate.isJsDialogEnabled();
        }
        return super.onJsTimeout();
    }

    /**
     * quotaUpdater is bridged through StorageCallbacks.QuotaCallback, so the size the delegate
     * passes to onQuota goes straight to updateQuota; for example, onQuota(10485760) requests a
     * quota of 10485760 bytes.
     */
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        final WebStorage.QuotaUpdater quotaUpdaterCallback=quotaUpdater;
        if(delegate!=null){
            delegate.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, new StorageCallbacks.QuotaCallback() {
                @Override
                public void onQuota(long updateSize) {
                    if(quotaUpdaterCallback!=null){
                        quotaUpdaterCallback.updateQuota(updateSize);
                    }
                }
            });
        }else {
            super.onExceededDatabaseQuota(url,databaseIdentifier,quota,estimatedDatabaseSize,totalQuota,quotaUpdater);
        }
    }

    /**
     * Uses the same QuotaCallback bridge as the database case, but for the application cache
     * limit; spaceNeeded and quota are forwarded unchanged.
     */
    @Override
    public void onReachedMaxAppCacheSize(long spaceNeeded, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        final WebStorage.QuotaUpdater quotaUpdaterCallback=quotaUpdater;
        if(delegate!=null){
            delegate.onReachedMaxAppCacheSize(spaceNeeded, quota, new StorageCallbacks.QuotaCallback() {
                @Override
                public void onQuota(long updateSize) {
                    if(quotaUpdaterCallback!=null){
                        quotaUpdaterCallback.updateQuota(updateSize);
                    }
                }
            });
        }else {
            super.onReachedMaxAppCacheSize(spaceNeeded,quota,quotaUpdater);
        }
    }

    /**
     * Instructs the client to show a geolocation permissions dialog.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Captured for the anonymous GeoPermissionCallback. Its invoke forwards the origin the
        // delegate passes, which shadows the outer origin parameter, together with allow and
        // retain.
        final GeolocationPermissions.Callback geoCallback=callback;
        if(delegate!=null){
            delegate.onGeolocationPermissionsShowPrompt(origin, new GeoPermissionCallback() {
                @Override
                public void invoke(String origin, boolean allow, boolean retain) {
                    if(geoCallback!=null){
                        geoCallback.invoke(origin, allow, retain);
                    }
                }
            });
        }else {
            super.onGeolocationPermissionsShowPrompt(origin,callback);
        }
    }

    /**
     * Instructs the client to hide a geolocation permissions dialog.
     */
    @Override
    public void onGeolocationPermissionsHidePrompt() {
        if(delegate!=null){
            delegate.onGeolocationPermissionsHidePrompt();
        }else {
            super.onGeolocationPermissionsHidePrompt();
        }
    }

    /**
     * The visited-history request is routed to the delegate's onRequestPermissions. Whatever
     * String[] the delegate supplies through onResult goes to the platform callback, and the step
     * is skipped if that callback is null.
     */
    @Override
    public void getVisitedHistory(final ValueCallback<String[]> callback) {
        if(delegate!=null){
            delegate.onRequestPermissions(new ResultCallback<String[]>() {
                @Override
                public void onResult(String[] result) {
                    if(callback!=null){
                        callback.onReceiveValue(result);
                    }
                }
            });
        }else {
            super.getVisitedHistory(callback);
        }
    }

    /**
     * When a delegate exists, its boolean is returned and super is never reached.
     * fileChooserParams are not forwarded; the delegate receives an empty WebBridgeBase alongside
     * the Uri[] bridge.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if(delegate!=null){
            return delegate.onShowFileChooser(this.webView, new ResultCallback<Uri[]>() {
                @Override
                public void onResult(Uri[] result) {
                    if(filePathCallback!=null){
                        filePathCallback.onReceiveValue(result);
                    }
                }
            }, new WebBridgeBase() {

            });
        }
        // Reached only when there is no delegate.
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }


}
