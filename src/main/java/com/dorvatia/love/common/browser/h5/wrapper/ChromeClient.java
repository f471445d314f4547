/*
 * Base set of page-UI callbacks for FAWebView that works with either engine:
 * FAWebView.setWebChromeClient wraps an instance in an X5 or a system adapter, and subclasses
 * override only the hooks they need. Most defaults do nothing or return false. Three answer the
 * callback they are handed at once: both storage-quota hooks and the single-file chooser.
 * isJsDialogEnabled returns true.
 */
package com.dorvatia.love.common.browser.h5.wrapper;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import com.dorvatia.love.common.browser.h5.wrapper.a.GeoPermissionCallback;
import com.dorvatia.love.common.browser.h5.wrapper.a.JsDialogCallback;
import com.dorvatia.love.common.browser.h5.wrapper.a.PromptCallback;
import com.dorvatia.love.common.browser.h5.wrapper.a.ResultCallback;
import com.dorvatia.love.common.browser.h5.wrapper.a.StorageCallbacks;
import com.dorvatia.love.common.browser.h5.wrapper.a.WebBridgeBase;

@SuppressWarnings("unused")
public class ChromeClient {
    public ChromeClient() { }

    /**
     * Callback type passed to onShowCustomView and onShowCustomViewDefault; its single method
     * takes no arguments.
     */
    public static interface CustomViewCallback {
        void onCustomViewHidden();
    }

    /**
     * Default returns false and never calls filePathCallback, so no Uris are delivered from here.
     */
    public boolean onShowFileChooser(FAWebView view, ResultCallback<Uri[]> filePathCallback, WebBridgeBase ext) {
        return false;
    }

    public void onRequestFocus(FAWebView view) {
    }

    public void onReceivedTouchIconUrl(FAWebView view, String url, boolean precomposed) {
    }

    /**
     * Grants the quota the engine proposed by passing quotaUpdateValue back unchanged. For
     * example, a proposed 5 MB is answered with 5 MB whatever estimatedDatabaseSize or totalQuota
     * say. A null callback is skipped.
     */
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quotaUpdateValue, long estimatedDatabaseSize, long totalQuota, StorageCallbacks.QuotaCallback quotaCallback) {
        if (quotaCallback != null) {
            quotaCallback.onQuota(quotaUpdateValue);
        }
    }

    public void onProgressChanged(FAWebView view, int newProgress) {
    }

    public boolean onJsAlert(FAWebView view, String url, String message, JsDialogCallback result) {
        return false;
    }

    /**
     * Returns true unless a subclass overrides it.
     */
    public boolean isJsDialogEnabled() {
        return true;
    }

    public boolean onJsConfirm(FAWebView view, String url, String message, JsDialogCallback result) {
        return false;
    }

    public void onRequestPermissions(ResultCallback<String[]> callback) {
    }

    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
    }

    public void onShowCustomViewDefault(View view, CustomViewCallback callback) {
    }

    public boolean onCreateWindow(FAWebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return false;
    }

    /**
     * Passes null to uploadFile straight away, so no file comes back; acceptType and capture are
     * ignored, and a null callback is skipped.
     */
    public void onOpenFileChooser(ResultCallback<Uri> uploadFile, String acceptType, String capture) {
        if (uploadFile != null) {
            uploadFile.onResult(null);
        }
    }

    public void onReceivedIcon(FAWebView view, Bitmap icon) {
    }

    public void onGeolocationPermissionsHidePrompt() {

    }

    public boolean onJsBeforeUnload(FAWebView view, String url, String message, JsDialogCallback result) {
        return false;
    }

    /**
     * Answers with the current quota rather than requiredStorage, so the limit stays where it was.
     * For example, requiredStorage of 8 MB against a quota of 5 MB still gets 5 MB back.
     */
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, StorageCallbacks.QuotaCallback quotaCallback) {
        if (quotaCallback != null) {
            quotaCallback.onQuota(quota);
        }
    }

    public boolean onJsPrompt(FAWebView view, String url, String message, String defaultValue, PromptCallback result) {
        return false;
    }

    public void onGeolocationPermissionsShowPrompt(String origin, GeoPermissionCallback callback) {
    }

    public void onWindowClosed(FAWebView view) {
    }

    public void onReceivedTitle(FAWebView view, String title) {
    }

    public void onHideCustomView() {
    }

}
