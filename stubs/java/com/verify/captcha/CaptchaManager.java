package com.verify.captcha;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for the slide-captcha SDK (com.verify.captcha, not served by Maven Central). It makes
 * the plain WebView the popup shows and tells the listener when its page has loaded; there is no
 * captcha service behind it, so no check ever completes.
 */
public class CaptchaManager {

    public interface CaptchaListener {
        void onPageLoadCompleted();

        void onLoadJSCompleted(float width, float height);

        void onVerifyCompleted(String source, String token);

        void onLoadingFinish(int code, String msg);
    }

    private static CaptchaManager instance;
    private String config = "";
    private WebView webView;

    public static synchronized CaptchaManager getInstance() {
        if (instance == null) {
            instance = new CaptchaManager();
        }
        return instance;
    }

    /** Height in dp of a captcha of the given width (dp); state 7 is the popup with its title. */
    public static float calculateHeight(int width, int state) {
        float height = width * 0.75f;
        return state == 7 ? height + 48f : height;
    }

    public void setConfig(String config) {
        this.config = config == null ? "" : config;
    }

    public WebView createWebView(Context context, String jsUrl, final CaptchaListener listener) {
        webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) {
                    listener.onLoadingFinish(0, "");
                }
            }
        });
        if (listener != null) {
            listener.onPageLoadCompleted();
        }
        return webView;
    }

    /** The page that loads the captcha script with the set options. */
    public String buildHtml(String jsUrl) {
        return "<html><body><script src=\"" + jsUrl + "\"></script><script>var captchaConfig = {"
                + config + "};</script></body></html>";
    }

    public void release() {
        if (webView != null) {
            webView.setWebViewClient(null);
            webView = null;
        }
    }
}
