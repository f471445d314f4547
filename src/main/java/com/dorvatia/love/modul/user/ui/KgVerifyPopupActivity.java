/*
 * Shows a web captcha in a popup-sized activity and returns the solved result to its caller.
 * onCreate sizes the window to 70% of the screen width, capped at 582dp, and has CaptchaManager
 * build the WebView. It then shows a blocking loading dialog and schedules a 20-second timeout.
 * The listener loads the captcha HTML once the page is ready, resizes the window when the script
 * reports its size, reveals the WebView when loading ends, and on success returns a
 * ThirdVerifyInfo with RESULT_OK. Back is ignored, and onDestroy tears down the WebView, releases
 * CaptchaManager and cancels the timeout.
 */
package com.dorvatia.love.modul.user.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseActivity;
import com.dorvatia.love.common.loading.FACommonLoadingView;
import com.dorvatia.love.common.loading.LoadingDialog;
import com.dorvatia.love.common.verifycode.entity.ThirdVerifyInfo;
import com.verify.captcha.CaptchaManager;

public class KgVerifyPopupActivity extends BaseActivity {
    private WebView webView;
    private String jsUrl;
    private Handler mainHandler;
    private boolean pageLoaded;
    private float density;
    private View loadingView;
    private RelativeLayout container;
    private Dialog loadingDialog;
    private float widthRatio = 0.7f;
    // 默认宽度
    private final float defaultWidth = 291.2f;
    /**
     * Callbacks from CaptchaManager; they drive the loading, sizing and result steps of this
     * screen.
     */
    private CaptchaManager.CaptchaListener captchaListener = new CaptchaManager.CaptchaListener() {
        @Override
        public void onPageLoadCompleted() {
            // Loads the HTML that CaptchaManager builds from jsUrl, with no base URL.
            webView.loadDataWithBaseURL(null, CaptchaManager.getInstance().buildHtml(jsUrl), "text/html", "UTF-8", null);
        }

        @Override
        public void onLoadJSCompleted(float width, float height) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Sizes arrive in dp and are scaled by density; for example, a width of 291.2 at
            // density 3 gives 873 px, and the height gets 32dp added as in onCreate.
            params.width = (int) (width * density);
            params.height = (int) (height * density) + (int) (32 * density);
            getWindow().setAttributes(params);
        }

        @Override
        public void onVerifyCompleted(String source, String token) {
            ThirdVerifyInfo verifyInfo = new ThirdVerifyInfo();
            // The verifier's token becomes randstr and source becomes ticket.
            verifyInfo.randstr = token;
            verifyInfo.ticket = source;
            Intent intent = new Intent();
            intent.putExtra("result", verifyInfo);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onLoadingFinish(int code, String msg) {
            loadingDialog.dismiss();
            loadingView.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
            // Setting this stops the 20-second timeout from closing the screen.
            pageLoaded = true;
        }
    };

    private final int stateTwo = 2;
    private final int stateFour = 4;
    private final int stateSix = 6;
    private final int stateSeven = 7;

    /**
     * Every call resets the configuration to defaults, which sets fontScale to 1, so a system
     * font-size setting does not change this layout.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and before setContentView, since window features must be
        // requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        super.onCreate(savedInstanceState);
        mainHandler = new Handler(Looper.getMainLooper());
        jsUrl = getIntent().getStringExtra("jsurl");
        // Without a jsurl extra the screen closes at once and sets no result.
        if (jsUrl == null) {
            finish();
            return;
        }
        // 得到窗口管理器和屏幕大小
        WindowManager windowManager = getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);

        density = dm.density;
        // 弹窗的宽度和高度
        int viewWidth = (int) (dm.widthPixels * widthRatio);
        int fwidth = (int) (viewWidth / density);
        if (fwidth >= 582) {
            fwidth = 582;
            viewWidth = (int) (fwidth * density);
        }
        // The height comes from CaptchaManager for the chosen dp width and state 7.
        float height = CaptchaManager.calculateHeight(fwidth, stateSeven);

        int viewHeight = (int) (height * density);
        CaptchaManager captchaManager = CaptchaManager.getInstance();
        captchaManager.setConfig("themeColor:'ff0000'," + "type:'popup'," + "fwidth:" + fwidth);
        webView = captchaManager.createWebView(getApplicationContext(), jsUrl, captchaListener);
        webView.requestFocus();
        webView.forceLayout();
        setContentView(R.layout.fa_activity_verify_popup);
        container = (RelativeLayout) findViewById(R.id.fa_container_2);
        loadingView = findViewById(R.id.fa_common_loading_layout);

        // Kept invisible until onLoadingFinish reveals it.
        webView.setVisibility(View.INVISIBLE);
        container.addView(webView);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = viewWidth;
        // The same 32dp of extra height that onLoadJSCompleted adds.
        params.height = viewHeight + (int) (32 * density);
        getWindow().setAttributes(params);
        loadingDialog = createLoadingDialog(this, "加载中", false, false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        // If loading has not finished within 20000 ms, the screen closes without a result.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!pageLoaded) {
                    KgVerifyPopupActivity.this.finish();
                }
            }
        }, 20000);
    }
    /**
     * 创建自定义载入对话框
     *
     * @param context 上下文
     * @param message 显示的文本
     */
    private Dialog createLoadingDialog(Context context, CharSequence message, boolean cancelable, boolean showDim) {
        LoadingDialog loadingDialog = new LoadingDialog(context, R.style.Dorvatia_Dialog);
        loadingDialog.setContentView(R.layout.fa_loading_dialog_layout);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
        // Clears FLAG_DIM_BEHIND on the dialog's attributes when no dim is wanted.
        if (!showDim) {
            params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
        FACommonLoadingView loadingProgressBar = (FACommonLoadingView) loadingDialog.findViewById(R.id.fa_loading_progress_bar);
        loadingDialog.setLoadingView(loadingProgressBar);
        // An empty message falls back to the default wait text.
        if (TextUtils.isEmpty(message)) {
            loadingProgressBar.setText(R.string.fa_common_wait_tips);
        } else {
            loadingProgressBar.setText(message);
        }
        return loadingDialog;
    }

    @Override
    public void onBackPressed() {
        // Back does nothing, so the screen only closes on success, on timeout, or when the jsurl
        // is missing.
        return;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.freeMemory();// 释放内存
            // The WebView is detached from its parent before destroy is called on it.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        CaptchaManager.getInstance().release();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (mainHandler != null) {
            // Cancels the pending timeout so it cannot run after destruction.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }
}
