/*
 * Wraps one of two web engines inside a FrameLayout and exposes a single API over both: the X5
 * WebView subclass or SysWebView. The static x5Enabled flag is read once, in the constructor, and
 * copied into useX5, which routes each later call to the matching field. The chosen engine view is
 * created, detached from any old parent and added to fill the frame. Clients, chrome clients,
 * settings and download listeners are wrapped in engine-specific adapters on the way in. If
 * creation throws, the field stays null and methods become no-ops or return "", false, null or an
 * inert WebSettings.
 */
package com.dorvatia.love.common.browser.h5.wrapper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorvatia.love.common.browser.h5.webview.WebView;
import com.dorvatia.love.common.browser.h5.wrapper.b.WebChromeClientAdapter;
import com.dorvatia.love.common.browser.h5.wrapper.b.WebViewClientAdapter;
import com.dorvatia.love.common.browser.h5.wrapper.sys.DelegatingWebChromeClient;
import com.dorvatia.love.common.browser.h5.wrapper.sys.DelegatingWebViewClient;
import com.dorvatia.love.common.browser.h5.wrapper.sys.SysWebView;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.DownloadListener;

import java.util.Map;

/**
 * 包装的 WebView: TBS or Android SysWebview
 */
public class FAWebView extends FrameLayout {

    //使用腾讯 X5 WebView
    public static boolean x5Enabled;
    /**
     * Snapshot of x5Enabled taken at construction. Changing the static flag later affects only
     * FAWebView objects built after the change.
     */
    private boolean useX5; // 是否使用腾讯 X5
    /**
     * Only the engine matching useX5 is ever created, so at most one of x5View and sysView is
     * non-null. destroy() nulls both.
     */
    private WebView x5View;
    private SysWebView sysView;

    public FAWebView(@NonNull Context context) {
        this(context, null);
    }

    public FAWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FAWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView(context);
    }

    private void initWebView(Context context) {
        useX5 = x5Enabled;
        // Construction errors are printed and swallowed, leaving the engine field null instead of
        // failing inflation of this layout.
        try {
            if (useX5) {
                x5View = new WebView(context);
            } else {
                sysView = new SysWebView(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        android.view.View realView = useX5 ? x5View : sysView;
        if (realView != null) {
            // A view can have only one parent, and addView throws IllegalStateException for a view
            // that already has one, so any existing parent gives it up first.
            if (realView.getParent() instanceof ViewGroup) {
                ((ViewGroup) realView.getParent()).removeView(realView);
            }
            addView(realView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Like most methods below, this checks useX5 and then the chosen field, returning silently
     * when that engine is null.
     */
    public void loadUrl(String url) {
        if (useX5) {
            if (x5View == null) return;
            x5View.loadUrl(url);
        } else {
            if (sysView == null) return;
            sysView.loadUrl(url);
        }
    }

    public void loadUrlWithHeaders(String url, Map<String, String> headers) {
        if (useX5) {
            if (x5View == null) return;
            x5View.loadUrl(url, headers);
        } else {
            if (sysView == null) return;
            sysView.loadUrl(url, headers);
        }
    }

    public String getUrl() {
        if (useX5) {
            // Returns "" rather than null when there is no engine, whether before a successful
            // init or after destroy().
            if (x5View == null) return "";
            return x5View.getUrl();
        } else {
            if (sysView == null) return "";
            return sysView.getUrl();
        }
    }

    /**
     * Builds a new wrapper on each call around the engine's own settings object. With no engine,
     * the no-argument WebSettings returned here drops every setter and reports an empty user
     * agent.
     */
    @NonNull
    public WebSettings getSettings() {
        if (useX5) {
            if (x5View == null) return new WebSettings();
            return new WebSettings(x5View.getSettings());
        } else {
            if (sysView == null) return new WebSettings();
            return new WebSettings(sysView.getSettings());
        }
    }

    /**
     * The WebClient is wrapped in an adapter that is also given this FAWebView, so the
     * FAWebView-typed callbacks can receive the wrapper instead of the inner engine view.
     */
    public void setWebViewClient(WebClient client) {
        if (useX5) {
            if (x5View == null) return;
            x5View.setWebViewClient(new WebViewClientAdapter(this, client));
        } else {
            if (sysView == null) return;
            sysView.setWebViewClient(new DelegatingWebViewClient(this, client));
        }
    }

    /**
     * Same scheme as setWebViewClient: the ChromeClient is wrapped in the X5 or system chrome
     * adapter together with this FAWebView.
     */
    public void setWebChromeClient(ChromeClient client) {
        if (useX5) {
            if (x5View == null) return;
            x5View.setWebChromeClient(new WebChromeClientAdapter(this, client));
        } else {
            if (sysView == null) return;
            sysView.setWebChromeClient(new DelegatingWebChromeClient(this, client));
        }
    }

    /**
     * Registers the object under the given JavaScript name on whichever engine is active; the lint
     * check for JavascriptInterface is suppressed here.
     */
    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        if (useX5) {
            if (x5View == null) return;
            x5View.addJavascriptInterface(object, name);
        } else {
            if (sysView == null) return;
            sysView.addJavascriptInterface(object, name);
        }
    }

    /**
     * Unlike the other methods, this ignores useX5: it destroys whichever fields are present and
     * then nulls them. A second call therefore does nothing, and every later call hits the null
     * guards. The engine view is not removed from this frame.
     */
    public void destroy() {
        if (x5View != null) {
            x5View.destroy();
            x5View = null;
        }
        if (sysView != null) {
            sysView.destroy();
            sysView = null;
        }
    }


    public void goBack() {
        if (useX5) {
            if (x5View == null) return;
            x5View.goBack();
        } else {
            if (sysView == null) return;
            sysView.goBack();
        }
    }

    /**
     * Returns false when there is no engine.
     */
    public boolean canGoBack() {
        if (useX5) {
            if (x5View == null) return false;
            return x5View.canGoBack();
        } else {
            if (sysView == null) return false;
            return sysView.canGoBack();
        }
    }

    /**
     * Only the X5 field offers this extension. It returns null on the system engine, before a
     * successful init or after destroy(), and the X5 call may itself return null.
     */
    public IX5WebViewExtension getX5WebViewExtension() {
        // 只有腾讯X5提供此方法
        if (x5View != null) return x5View.getX5WebViewExtension();
        return null;
    }

    /**
     * X5 receives the SDK listener directly. For the system engine it is adapted to
     * android.webkit.DownloadListener, and all five arguments are forwarded. On that path a null
     * listener still installs the adapter, which then drops each event, whereas X5 is given the
     * null as is.
     */
    public void setDownloadListener(final DownloadListener listener) {
        if (useX5) {
            if (x5View != null) x5View.setDownloadListener(listener);
        } else {
            if (sysView != null) sysView.setDownloadListener(
                    new android.webkit.DownloadListener() {
                        @Override
                        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                            if (listener != null)
                                listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                        }
                    });
        }
    }

    public void onPause() {
        if (useX5) {
            if (x5View == null) return;
            x5View.onPause();
        } else {
            if (sysView == null) return;
            sysView.onPause();
        }
    }

    public void onResume() {
        if (useX5) {
            if (x5View == null) return;
            x5View.onResume();
        } else {
            if (sysView == null) return;
            sysView.onResume();
        }
    }

    public void reload() {
        if (useX5) {
            if (x5View == null) return;
            x5View.reload();
        } else {
            if (sysView == null) return;
            sysView.reload();
        }
    }

    public void stopLoading() {
        if (useX5) {
            if (x5View == null) return;
            x5View.stopLoading();
        } else {
            if (sysView == null) return;
            sysView.stopLoading();
        }
    }

    public void clearHistory() {
        if (useX5) {
            if (x5View == null) return;
            x5View.clearHistory();
        } else {
            if (sysView == null) return;
            sysView.clearHistory();
        }
    }

    public String getTitle() {
        if (useX5) {
            if (x5View == null) return "";
            return x5View.getTitle();
        } else {
            if (sysView == null) return "";
            return sysView.getTitle();
        }
    }

    public Bitmap getFavicon() {
        if (useX5) {
            if (x5View == null) return null;
            return x5View.getFavicon();
        } else {
            if (sysView == null) return null;
            return sysView.getFavicon();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // The frame's own background is set first, so it changes even when no engine exists; after
        // that the engine gets the same color.
        super.setBackgroundColor(color);
        if (useX5) {
            if (x5View == null) return;
            x5View.setBackgroundColor(color);
        } else {
            if (sysView == null) return;
            sysView.setBackgroundColor(color);
        }
    }

    /**
     * Does not call super, so the frame's own layer type never changes. On X5 the layer type is
     * applied only when getX5WebViewExtension() returns null and is skipped whenever the extension
     * is present. The system engine always receives it.
     */
    @Override
    public void setLayerType(int layerType, Paint paint) {
        if (useX5) {
            if (x5View == null) return;
            if (x5View.getX5WebViewExtension() == null) {
                x5View.setLayerType(layerType, paint);
            }
        } else {
            if (sysView == null) return;
            sysView.setLayerType(layerType, paint);
        }
    }

    /**
     * Clears the children of the engine view, not of this frame. super is not called, so the
     * engine view itself stays attached.
     */
    @Override
    public void removeAllViews() {
        if (useX5) {
            if (x5View == null) return;
            x5View.removeAllViews();
        } else {
            if (sysView == null) return;
            sysView.removeAllViews();
        }
    }

    /**
     * The scrollbar setters here and below reach only the engine view; the frame's own scrollbar
     * state is left untouched.
     */
    @Override
    public void setHorizontalScrollBarEnabled(boolean enabled) {
        if (useX5) {
            if (x5View == null) return;
            x5View.setHorizontalScrollBarEnabled(enabled);
        } else {
            if (sysView == null) return;
            sysView.setHorizontalScrollBarEnabled(enabled);
        }
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        if (useX5) {
            if (x5View == null) return;
            x5View.setVerticalScrollBarEnabled(enabled);
        } else {
            if (sysView == null) return;
            sysView.setVerticalScrollBarEnabled(enabled);
        }
    }

    @Override
    public void setScrollBarStyle(int style) {
        if (useX5) {
            if (x5View == null) return;
            x5View.setScrollBarStyle(style);
        } else {
            if (sysView == null) return;
            sysView.setScrollBarStyle(style);
        }
    }

}
