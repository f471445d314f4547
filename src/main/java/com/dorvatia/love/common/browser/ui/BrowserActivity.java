/*
 * Hosts a web page opened from the launching intent's data URI and connects it to the app. Intent
 * extras are read in onCreate into fields that decide the back behaviour, sliding, the title, the
 * tab strip and the overflow menu. The page talks to native code through prompt calls,
 * custom-scheme navigations and an injected bridge object; prompt messages go to
 * JavascriptMessageHelper, and its registered H5Handler acts on the command codes.
 * BrowserWebViewClient and BrowserChromeClient run on web view callbacks and share the activity's
 * fields (pageLoading, imageUrl, customView, the upload callbacks). Progress and loading changes
 * reach the progress bar through MessageHandler. onCreate must finish wiring the helper and both
 * clients before it loads the URL, because the first page start already uses them.
 */
package com.dorvatia.love.common.browser.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.common.base.CustomTopBar;
import com.dorvatia.love.common.browser.BrowserHost;
import com.dorvatia.love.common.browser.entity.CommonTabEntity;
import com.dorvatia.love.common.browser.h5.H5Handler;
import com.dorvatia.love.common.browser.h5.H5Message;
import com.dorvatia.love.common.browser.h5.wrapper.ChromeClient;
import com.dorvatia.love.common.browser.h5.wrapper.FAWebView;
import com.dorvatia.love.common.browser.h5.wrapper.WebSettings;
import com.dorvatia.love.common.browser.h5.wrapper.a.GeoPermissionCallback;
import com.dorvatia.love.common.browser.h5.wrapper.a.JsDialogCallback;
import com.dorvatia.love.common.browser.h5.wrapper.a.PromptCallback;
import com.dorvatia.love.common.browser.h5.wrapper.a.ResultCallback;
import com.dorvatia.love.common.browser.h5.wrapper.a.SslCancelCallback;
import com.dorvatia.love.common.browser.h5.wrapper.a.SslErrorAction;
import com.dorvatia.love.common.browser.h5.wrapper.a.StorageCallbacks;
import com.dorvatia.love.common.browser.h5.wrapper.a.WebBridgeBase;
import com.dorvatia.love.common.browser.h5.wrapper.a.WebRequest;
import com.dorvatia.love.common.browser.h5.wrapper.a.WebResponse;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.common.guard.DownloadHelper;
import com.dorvatia.love.common.guard.HostMapping;
import com.dorvatia.love.common.guard.UserAgentHelper;
import com.dorvatia.love.common.guard.WebViewHelper;
import com.dorvatia.love.common.placeholder.EmptyHolder;
import com.dorvatia.love.common.utils.ClipboardUtils;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.verifycode.event.RcvH5WashedEvent;
import com.dorvatia.love.common.widget.CommonTabLayout;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.httpdns.HttpDnsWebViewClient;
import com.dorvatia.love.modul.browser.JavascriptMessageHelper;
import com.dorvatia.love.modul.liveroom.entity.IntBooleanPair;
import com.dorvatia.love.modul.share.ShareDialog;
import com.dorvatia.love.modul.share.ShareEntity;
import com.dorvatia.love.modul.user.event.SwitchEvent;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.core.common.http.HttpConfig;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;
import com.tencent.smtt.sdk.QbSdk;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a BrowserHost by returning itself as the activity and returning its web view. The page
 * clients, the menu and the event callbacks all work on the instance fields below.
 */
public class BrowserActivity extends BaseUIActivity implements BrowserHost {

    private static final String TAG = "BROWSER_FX";

    /**
     * When onActivityResult sees this code it calls onLoginSuccess and returns early, so neither
     * the helper's general onActivityResult nor super sees the login result.
     */
    private static final int REQUEST_LOGIN = 100;
    /**
     * One request code serves all three chooser entry points; onActivityResult picks the multi-URI
     * or single-URI callback by checking which one is still pending.
     */
    private static final int REQUST_CODE_FILE_CHOOSE = 300; //文件上传请求码
    /**
     * Only the first onPageStarted checks the URL against the custom schemes; later page starts
     * skip that check here and rely on shouldOverrideUrl.
     */
    private boolean firstPageCheck = true;
    /**
     * Pending single-file callback from onOpenFileChooser/openFileChooser; it is nulled once the
     * result is delivered, so each callback is answered once.
     */
    private ResultCallback<Uri> uploadMessageUri;
    /**
     * Pending multi-file callback from onShowFileChooser; onActivityResult checks it before the
     * single one, so when both are set it is answered first.
     */
    private ResultCallback<Uri[]> uploadMessageUris;
    /**
     * When this holds a non-empty URL and a page start reports exactly that URL, loading stops and
     * the activity finishes; while it is null or empty the check is skipped.
     */
    private String finishUrl;

    /**
     * Values of Message.what read by MessageHandler; the web clients post them so that progress
     * bar changes run on the handler's thread.
     */
    private static final int SHOW_LOADING = 1; // 显示loading
    private static final int CLOSE_LOADING = 2; // 关闭loading
    private static final int UPDATE_PROGRESS = 3; // 更新进度
    private static final int RUN_JS_FUNCTION = 4; // 执行原生页面js对象
    private static final int RUN_PENDING_INJECT_JS_FUNC = 9; // 执行待处理的js回调

    private static final int CMD_DISCONNECT = 641;

    private ViewGroup rootLayout;

    private FAWebView webView;
    /**
     * Non-null only while a fullscreen custom view from the chrome client is shown; the back key
     * and onShowCustomViewDefault both test it.
     */
    private View customView = null;

    private FrameLayout customViewContainer;
    private ProgressBar progressBar;
    private WebSettings webSettings;

    private BrowserChromeClient chromeClient;

    /**
     * True from onPageStarted until onPageFinished; share() does nothing while it is set, so a
     * half-loaded URL and title are never shared.
     */
    private boolean pageLoading = false;

    /**
     * Built on the first tap of the more button and then reused, so the four menu rows are wired
     * only once.
     */
    private PopupWindow morePopup;
    private ShareDialog shareDialog;
    private ImageView moreButton;

    private DownloadHelper downloadHelper;
    private JavascriptMessageHelper jsMessageHelper;

    /**
     * Only dismissed in onDestroy, and only when it is showing.
     */
    private Dialog loadingDialog4;

    /**
     * Read from the "navigation_back" extra; it turns on the custom back button, makes canSlide
     * return true and decides whether command 421 succeeds.
     */
    private boolean navigationBack;
    /**
     * First .png or .jpg resource URL seen on the current page; reset to null on each page start.
     */
    private String imageUrl = null;
    /**
     * From KEY_IS_CAN_UPDATE_TITLE, default true; when false, neither page titles nor command 602
     * change the top bar title.
     */
    private boolean canUpdateTitle = true; //是否能更新TopBarTitle
    /**
     * Set by applyImmersiveLayout for "view_screen=almost" URLs; while true the default title and
     * page titles are not shown.
     */
    private boolean almostFullScreen;
    /**
     * Holds the last non-empty "ticket" sent by command 640; an empty value keeps the previous
     * one.
     */
    private String ticket;
    /**
     * The connectivity receiver ignores its first broadcast, which for this sticky action arrives
     * right after registration, and reacts only to later changes.
     */
    private boolean receiverInitialized;
    /**
     * From KEY_FROM_SOURCE; onStop compares it with the risk-control tag to decide whether to post
     * the verification result.
     */
    private String fromSource;
    /**
     * From "can_go_back", default true; when false, the back key and the custom back button skip
     * the page history and leave at once.
     */
    private boolean canGoBack;

    public static boolean sFirstLaunch = true;
    /**
     * Set by a tab switch; the next visited-history update clears the history, so going back does
     * not return to the previous tab's page.
     */
    private boolean pendingTabReload; // 切换tab后，在下次更新访问历史时清空历史记录

    /**
     * Set once command 419 has posted a live-room event, so onDestroy can post the reset pair (0,
     * false).
     */
    private boolean eventPosted;

    @Override
    public Activity getActivity() {
        return super.asActivity();
    }

    /**
     * Posts IntBooleanPair(silent, false) on the default EventBus and marks eventPosted, so
     * onDestroy later posts (0, false) to undo it.
     */
    private void postLiveRoomEvent(int silent) {
        eventPosted = true;
        EventBus.getDefault().post(new IntBooleanPair(silent, false));
    }

    /**
     * Applies the sliding request only when navigationBack is on, then reports the outcome to the
     * page through sendJsResult; without navigationBack the request is refused and reported as a
     * failure.
     */
    private void updateSlideEnabled(boolean enabled) {
        if (navigationBack) {
            setSlidingEnabled(Boolean.TRUE.equals(enabled));
            sendJsResult(true);
        } else {
            sendJsResult(false);
        }
    }

    /**
     * Answers command 421 through callback 421: success sends {"msg":"SUCCESS","errcode":2} and
     * failure sends {"msg":"APP_ERR","errcode":1}. It does nothing when the helper is null.
     */
    private void sendJsResult(boolean success) {
        if (jsMessageHelper == null)
            return;
        try {
            JSONObject obj = new JSONObject();
            obj.put("msg", success ? "SUCCESS" : "APP_ERR");
            obj.put("errcode", success ? 2 : 1);
            jsMessageHelper.sendCallbackJs(421, String.valueOf(obj));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null-safe page load; command 452 uses it to open the URL sent by the page.
     */
    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * The KEY_IS_GIRL_TEAM_PAGE extra forces sliding on; otherwise sliding follows navigationBack.
     */
    @Override
    public boolean canSlide() {
        if (getIntent().getBooleanExtra("KEY_IS_GIRL_TEAM_PAGE", false))
            return true;
        return navigationBack;
    }

    @Override
    public void applySlideInAnimation() {
        overridePendingTransition(R.anim.fa_slide_right_in, R.anim.fa_slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate so that canSlide already returns the intent's value while the
        // base class runs its own onCreate.
        navigationBack = getIntent().getBooleanExtra("navigation_back", false);
        super.onCreate(savedInstanceState);

        // The translucent window format and the hidden, resizing soft input are applied only when
        // the SDK reports that the system web view is not forced by outside settings.
        if (!QbSdk.getIsSysWebViewForcedByOuter()) {
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        canUpdateTitle = getIntent().getBooleanExtra("KEY_IS_CAN_UPDATE_TITLE", true);
        fromSource = getIntent().getStringExtra("KEY_FROM_SOURCE");

        // A launch without a data URI, or with one whose string is empty, finishes at once with no
        // transition animation, before any view or receiver is set up.
        Uri uri = getIntent().getData();

        if (uri == null) {
            FxLogger.debug(TAG, "uri is null!");
            finish();
            overridePendingTransition(0, 0);
            return;
        }

        String url = uri.toString();
        if (TextUtils.isEmpty(url)) {
            FxLogger.debug(TAG, "url is null!");
            finish();
            overridePendingTransition(0, 0);
            return;
        }

        setHomeAsUpVisible(true);

        setContentView(R.layout.fx_browser_activity);

        rootLayout = (ViewGroup) findView(R.id.fa_root_layout);
        webView = (FAWebView) findView(R.id.fa_webview);
        progressBar = (ProgressBar) findView(R.id.progress_bar);
        customViewContainer = (FrameLayout) findView(R.id.custom_view_container);

        // Runs after setContentView because it looks up the tab strip views; it only shows tabs
        // when every entry in the tab extra is complete.
        showError();
        // Runs before the title is set, because it decides almostFullScreen, which the
        // default-title check further down reads.
        applyImmersiveLayout(url);

        // Setup webView
        webSettings = webView.getSettings();
        // configureWebSettings uses the webSettings field, so the assignment above must come
        // first.
        configureWebSettings();

        //初始化downloadHelper对象
        downloadHelper = new DownloadHelper(this);

        // The helper and its command handler exist before any client is attached; onPageStarted
        // calls jsMessageHelper.setPageUrl without a null check.
        jsMessageHelper = new JavascriptMessageHelper(this);
        registerJsHandler();

        // Registered only on the full setup path; onDestroy unregisters only when rootLayout is
        // set, which happens on that same path.
        registerNetworkReceiver();

        boolean showMoreBtn = getIntent().getBooleanExtra("show_more_button", true);
        canGoBack = getIntent().getBooleanExtra("can_go_back", true);

        if (showMoreBtn) {
            addMoreButton();
        }

        setupBackButton(navigationBack);

        // Setup webViewClient
        webView.setWebViewClient(new BrowserWebViewClient());
        // Exposes the host-mapping bridge to scripts as "hijeck_caller"; onPageFinished calls its
        // check method. The activity's hashCode is passed to the bridge to tag this instance.
        webView.addJavascriptInterface(new HostMapping.HostRedirectBridge(HostMapping.getInstance(), this.hashCode()), "hijeck_caller");

        // Setup  chromeClient
        chromeClient = new BrowserChromeClient();
        webView.setWebChromeClient(chromeClient);

        // The extension object is null when the extended web view core is not in use, so the
        // scroll bar setting is applied only when it exists.
        if (webView.getX5WebViewExtension() != null) {
            webView.getX5WebViewExtension().setScrollBarFadingEnabled(false);
        }

        //webview下载监听
        webView.setDownloadListener(downloadHelper.createDownloadListener());

        // Setup title -- the title may be modified later
        String defaultTitle = getIntent().getStringExtra("KEY_SET_DEFAULT_TITLE");
        // The default title is shown only when the page is not in almost-fullscreen mode and the
        // extra is non-empty.
        if (!almostFullScreen && !TextUtils.isEmpty(defaultTitle)) {
            setTopBarTitle(defaultTitle);
        }

        CustomTopBar topBar = getTopBar();
        if (topBar != null) {
            topBar.setBackgroundColor(getResources().getColor(R.color.fa_white));
        }

        // The URL is loaded last, once the clients, bridge and download listener are attached, so
        // the first page start already goes through BrowserWebViewClient.
        WebViewHelper.loadUrl(webView, url);
    }

    @Override
    public void setTopBarTitle(String title) {
        super.setTopBarTitle(title);
    }

    /**
     * Builds the optional tab strip from KEY_COMMON_TAB_DATA. If any entry is null or lacks a name
     * or URL, it returns before touching a view, so the normal top bar stays. For example, tabs [A
     * with a URL, B without one] show no strip at all. Otherwise the strip replaces the top bar
     * and tab 0 is marked, while the page shown stays the URL from the intent data.
     */
    private void showError() {
        ArrayList<CommonTabEntity> tabs = getIntent().getParcelableArrayListExtra("KEY_COMMON_TAB_DATA");
        if (tabs != null && !tabs.isEmpty()) {
            int size = tabs.size();
            ArrayList<String> list = new ArrayList<>(size);
            for (CommonTabEntity tab : tabs) {
                if (tab == null || TextUtils.isEmpty(tab.name) || TextUtils.isEmpty(tab.url)) {
                    return;
                }
                list.add(tab.name);
            }

            findViewById(R.id.fx_browser_tab_title_layout).setVisibility(View.VISIBLE);
            getTopBar().setVisibility(View.GONE);
            CommonTabLayout tabLayout = (CommonTabLayout) findViewById(R.id.fx_browser_tab_title_tab);
            tabLayout.setTabData(list);
            tabLayout.setCurrentTab(0);
            // Selecting a tab sets pendingTabReload before loading that tab's URL, so the history
            // update that follows clears the back stack; reselecting the current tab does nothing.
            tabLayout.setOnTabSelectListener(new CommonTabLayout.OnTabSelectListener() {
                @Override
                public void onTabSelect(int position) {
                    CommonTabEntity tab = tabs.get(position);
                    if (!isFinishing() && webView != null && tab != null) {
                        pendingTabReload = true;
                        webView.loadUrl(tab.url);
                    }
                }

                @Override
                public void onTabReselect(int position) {
                }
            });

            // The tab strip's own back button walks the page history first and ignores canGoBack.
            findViewById(R.id.fx_browser_tab_title_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        onBackPressed();
                    }
                }
            });
        }
    }

    private void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.setPriority(1000);
        registerReceiver(connectivityReceiver, intentFilter);
    }

    /**
     * Exceptions are swallowed, so an unregister call on a receiver that is not registered does
     * not crash onDestroy.
     */
    private void unregisterNetworkReceiver() {
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {

        }
    }

    private void configureWebSettings() {
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);//允许使用localStorage
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.requestFocus();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists only from API 21, so older platforms keep their default
            // handling.
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The same user-agent append runs again from the connectivity receiver after each later
        // network change.
        UserAgentHelper.appendUserAgent(webView);
    }

    /**
     * Puts the overflow icon at the right of the top bar, vertically centred with a 20 dp right
     * margin; tapping it opens the menu popup.
     */
    private void addMoreButton() {
        moreButton = new ImageView(this);
        moreButton.setImageResource(R.drawable.fa_dynamics_full_photo_more);
        LinearLayout.LayoutParams moreBtnLayoutParams = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        moreBtnLayoutParams.rightMargin = SystemUtils.dpToPx(this, 20.0F);
        moreBtnLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        setTopRightViewWithParams(moreButton, moreBtnLayoutParams);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMorePopup(v);
            }
        });
    }

    /**
     * Only with navigationBack and an existing top bar: it swaps in the back icon and makes the
     * home view walk the page history while canGoBack allows it, otherwise leave like the system
     * back.
     */
    private void setupBackButton(boolean navigationBack) {
        if (!navigationBack) return;
        CustomTopBar topBar = getTopBar();
        if (topBar == null) return;
        topBar.getTopLeftImage().setBackgroundResource(R.drawable.fa_nav_back);
        topBar.getHomeAsUpView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canGoBack && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Runs only after the inherited created flag is set. It loads "javascript:window." plus the
     * name, so "onShow" becomes "javascript:window.onShow"; a null or empty name does nothing.
     */
    private void runJsFunction(String funcName) {
        if (created) {
            if (funcName != null && !TextUtils.isEmpty(funcName)) {
                String func = "window." + funcName;
                webView.loadUrl("javascript:" + func);
            }
        }
    }

    /**
     * The reset event is posted only if a live-room event was posted earlier. The web view is
     * taken off its parent before destroy, and this cleanup is guarded by rootLayout because the
     * early-finish paths in onCreate never set it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (eventPosted) {
            EventBus.getDefault().post(new IntBooleanPair(0, false));
        }

        if (rootLayout != null) {
            unregisterNetworkReceiver();
            rootLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }

        if (jsMessageHelper != null) {
            jsMessageHelper.release();
        }
        if (loadingDialog4 != null && loadingDialog4.isShowing()) {
            this.loadingDialog4.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            // The web view pause and resume calls are made only on API 11 and above.
            if (Build.VERSION.SDK_INT >= 11) {
                webView.onPause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            if (Build.VERSION.SDK_INT >= 11) {
                webView.onResume();
            }
        }
        // After the page resumes, the helper is asked to deliver results that were held while the
        // activity was in the background.
        if (jsMessageHelper != null) {
            jsMessageHelper.sendPendingResult(-1);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen always closes a fullscreen custom view, so the window flags and
        // orientation are restored.
        if (chromeClient != null) {
            chromeClient.onHideCustomView();
        }

        // Only when the activity is really finishing and was opened from the risk-control source,
        // the helper's verification state and data are posted as an RcvH5WashedEvent.
        if (jsMessageHelper != null && isFinishing()) {
            if ("risk_control_from_kg".equals(fromSource)) {
                EventBus.getDefault().post(
                        new RcvH5WashedEvent(
                                jsMessageHelper.isVerified(), jsMessageHelper.getVerifyData(), fromSource));
            }
        }
    }

    /**
     * With canGoBack on, back first closes a fullscreen custom view, then steps back in the page
     * history, and only when neither applies falls through to the base handling.
     */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && canGoBack) {
            if (customView != null) {
                chromeClient.onHideCustomView();
                return true;
            } else if (this.webView.canGoBack()) {
                FxLogger.debug(TAG, "webview 返回上一页");
                this.webView.goBack();//返回上一页面
                return true;
            }
        }
        return super.handleKeyDown(keyCode, event);
    }

    /**
     * Login results call onLoginSuccess and return early. File-chooser results go to whichever
     * upload callback is pending. Every other path also passes the result to the helper and then
     * to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //当是登录回调时 调用login respond
        if (requestCode == REQUEST_LOGIN) {
            jsMessageHelper.onLoginSuccess();
            return;
        }
        // 文件上传回调
        else if (requestCode == REQUST_CODE_FILE_CHOOSE) {
            // A chooser result with no pending callback is dropped here, yet still reaches the
            // helper and super below.
            if (uploadMessageUri == null && uploadMessageUris == null) {
                return;
            }
            // A cancelled or data-less result becomes null, so the single-file callback still
            // fires and the page's file input is released.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (uploadMessageUris != null) {
                handleFileChooserResult(requestCode, resultCode, data);
            } else if (uploadMessageUri != null) {
                uploadMessageUri.onResult(result);
                uploadMessageUri = null;
            }
        }
        if (jsMessageHelper != null) {
            jsMessageHelper.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Builds the URI array for the multi-file callback. It stays null unless the result is OK with
     * data; clip items fill one slot each, and a non-null data string sets a one-element array.
     * For example, two picked files with a null data string give an array of two.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUST_CODE_FILE_CHOOSE                                //文件上传请求码 300
                && uploadMessageUris != null) {
            Uri[] results = null;
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];

                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }
            }

            // The callback is always invoked, with null on cancel, and then cleared so a later
            // result cannot reach it.
            uploadMessageUris.onResult(results);
            uploadMessageUris = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // In landscape, for example while a video is fullscreen, the top bar is hidden; any other
        // orientation shows it again.
        if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
            hideTopBar();
        } else {
            showTopBar();
        }
    }

    /**
     * The popup is inflated once and its four rows share menuClickListener. Its x is the root
     * width minus the popup width minus the margin dimension: a 1080 px root, a 400 px popup and a
     * 30 px margin put it at x = 650. Its y is the root's top edge on screen.
     */
    private void showMorePopup(View v) {
        if (morePopup == null) {
            View popupWindown = getLayoutInflater().inflate(R.layout.fx_browser_more_popupview_layout, null);
            int width = getResources().getDimensionPixelOffset(R.dimen.fx_browser_popupwindown_width);
            findChildWithClick(popupWindown, R.id.share_layout, menuClickListener);
            findChildWithClick(popupWindown, R.id.refresh_layout, menuClickListener);
            findChildWithClick(popupWindown, R.id.copy_layout, menuClickListener);
            findChildWithClick(popupWindown, R.id.browser_layout, menuClickListener);

            morePopup = new PopupWindow(popupWindown, width, ViewGroup.LayoutParams.WRAP_CONTENT);
            morePopup.setFocusable(true);
            morePopup.setOutsideTouchable(true);
            // A background drawable is set, here fully transparent, so outside touches and back
            // dismiss the popup on older platforms.
            morePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));

        }
        int[] xy = new int[2];
        rootLayout.getLocationOnScreen(xy);
        int x = (int) (rootLayout.getWidth() - morePopup.getWidth() - getResources().getDimension(R.dimen.fx_popupWindow_margin));
        morePopup.showAtLocation(v, Gravity.NO_GRAVITY, x, xy[1]);
    }

    private void dismissMorePopup() {
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        }
    }

    /**
     * When ClickThrottle.acceptClick1s returns false the tap is dropped and the popup stays open;
     * any accepted tap runs its action and then closes the popup.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!ClickThrottle.acceptClick1s()) return;
            switch (v.getId()) {
                case R.id.browser_layout:
                    openInExternalBrowser();
                    break;
                case R.id.share_layout:
                    share();
                    break;
                case R.id.copy_layout:
                    copyUrl();
                    break;
                case R.id.refresh_layout:
                    refreshPage();
                    break;
                default:
                    break;
            }
            dismissMorePopup();
        }
    };

    private void refreshPage() {
        webView.reload();
    }

    /**
     * Copies the URL the web view reports now, which after redirects can differ from the launch
     * URL.
     */
    private void copyUrl() {
        ClipboardUtils.copyText(this, webView.getUrl());
        ToastUtils.showShort(this, getResources().getString(R.string.fa_share_copy_url_success));
    }

    /**
     * Does nothing while a page is loading. Otherwise it reuses one ShareDialog and fills it with
     * the current URL and title on each call.
     */
    private void share() {

        if (pageLoading) {
            return;
        }
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
        }
        ShareEntity entity = new ShareEntity();
        entity.link = webView.getUrl();
        entity.title = webView.getTitle();
        shareDialog.setShareEntity(entity);
        shareDialog.show();
    }

    private void handleJsAction(JSONObject args) {
        args.optInt("type");
        args.optString("des");
        args.optString("url");
        args.optInt("isAutoWithhold");
    }

    /**
     * Hands the current URL to any app that handles ACTION_VIEW. An empty URL returns silently,
     * and a failed launch, such as when no app can view it, shows a toast instead of crashing.
     */
    private void openInExternalBrowser() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            String url = webView.getUrl();
            if (TextUtils.isEmpty(url)) {
                return;
            }
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(this, "当前设备没有安装浏览器");
        }
    }

    /**
     * 处理特殊的url标签
     */
    public static boolean shouldHandleCustomScheme(final FAWebView view, String url) {
        // Returns true when the caller must not load the URL in the web view. Action-prefixed
        // app-host URLs only return true. A message-scheme URL with the send.message prefix is
        // decoded and passed to handleCmd600. The two payment schemes are opened with an external
        // intent. Two other app schemes are swallowed. Anything else, including message-scheme
        // URLs without that prefix, returns false.
        Context context = view.getContext();
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.startsWith("dorvatia://app-host.example?action=") ||
                url.startsWith("dorvatia://app-host.example/?action=") ||
                url.startsWith("http://app-host.example/?action=")) {
            return true;
        } else if (url.startsWith("dorvatia2://")) {
            String messagePrefix = "dorvatia2://send.message/?";
            int ret = url.indexOf(messagePrefix);

            if (ret != -1) {
                // Everything after the first occurrence of the prefix is the message; for example,
                // a suffix of "x%3D1" decodes to "x=1".
                String message = url.substring(url.indexOf(messagePrefix) + messagePrefix.length());

                try {
                    // UTF-8 is always supported by Java, so the catch only keeps the raw text if
                    // decoding somehow fails.
                    message = URLDecoder.decode(message, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                FxLogger.info(TAG, "url message:" + message);
                JavascriptMessageHelper.handleCmd600(context, false, view.getUrl(), message);
                return true;
            }
        } else if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://")) {
            // The payment URL returns true even when no app can open it, so the web view never
            // tries to load that scheme itself.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            if (url.startsWith("kugou://") || url.startsWith("kugouurl://")) {
                return true;
            }
        }

        return false;
    }

    @Override
    public FAWebView getWebView() {
        return webView;
    }

    /**
     * Event callbacks named onEventMainThread are delivered on the main thread by EventBus; this
     * one sends the switch state as status JSON under callback 10012.
     */
    public void onEventMainThread(SwitchEvent se) {
        if (jsMessageHelper != null) {
            jsMessageHelper.sendCallbackResult(10012,
                    JavascriptMessageHelper.buildStatusJson(se.enabled));
        }

    }

    public void onEventMainThread(EmptyHolder holder) {
    }

    /**
     * The codes after the handler are passed to addHandler together with it. Inside the switch,
     * codes 460, 650, 610, 611, 800, 481 and 612 reach default and do nothing here.
     */
    private void registerJsHandler() {
        if (jsMessageHelper != null) {
            jsMessageHelper.addHandler(new H5Handler() {
                @Override
                public void handle(@NonNull H5Message msg) {

                    int cmd = msg.getCode();
                    JSONObject data = msg.getData();

                    switch (cmd) {
                        // Commands 220 and 418 close the page.
                        case 220:
                        case 418:
                            finish();
                            break;

                        case 421:
                            if (data != null) {
                                // A missing "enableSlide" key counts as true.
                                boolean enableSlide = data.optBoolean("enableSlide", true);
                                updateSlideEnabled(enableSlide);
                            }
                            break;

                        case 602:
                            if (data != null) {
                                // optString returns "" when "title" is missing, so such a message
                                // clears the title when updates are allowed.
                                String title = data.optString("title");
                                if (canUpdateTitle) {
                                    setTopBarTitle(title);
                                }
                            }
                            break;

                        case 621:
                        case 622:
                            if (data != null) {
                                handleJsAction(data);
                            }
                            break;

                        case 640:
                            if (data != null) {
                                String washToken = data.optString("ticket");
                                if (!TextUtils.isEmpty(washToken)) {
                                    ticket = washToken;
                                }
                            }
                            break;

                        case 419:
                            if (data != null) {
                                // optInt yields 0 when "silent" is absent, and that 0 is still
                                // posted.
                                int silent = data.optInt("silent");
                                postLiveRoomEvent(silent);
                            }
                            break;

                        // Reads data.params.url; a missing data or params object ends handling
                        // without loading anything.
                        case 452:
                            if (data == null) {
                                return;
                            }

                            JSONObject jsonObject = data.optJSONObject("params");
                            if (jsonObject == null) {
                                return;
                            }

                            String urlp = jsonObject.optString("url");
                            loadUrl(urlp);
                            break;

                        default:
                            break;
                    }
                }
            }, 640, 460, 452, 650, 610, 611, 602, 621, 622, 800, 419, 481, 612, 418, 220, 421);

        }
    }

    /**
     * Created during field initialisation, on the thread that builds the activity, so its messages
     * run on that thread's looper.
     */
    private final MessageHandler handler = new MessageHandler(this);

    /**
     * A static class holding only a weak reference, so queued messages do not keep a destroyed
     * activity in memory.
     */
    private static class MessageHandler extends Handler {

        private final WeakReference<BrowserActivity> activityRef;

        MessageHandler(BrowserActivity t) {
            this.activityRef = new WeakReference<>(t);
        }

        @Override
        public void handleMessage(Message msg) {
            BrowserActivity thisActivity = activityRef.get();
            // Messages are dropped once the activity is collected or finishing, so none touch
            // views that are being torn down.
            if (thisActivity == null || thisActivity.isFinishing())
                return;

            if (msg.what == SHOW_LOADING) {
                // SHOW_LOADING also resets progress to 0 so the bar does not start at the previous
                // page's value.
                thisActivity.progressBar.setVisibility(View.VISIBLE);
                thisActivity.progressBar.setProgress(0);

            } else if (msg.what == CLOSE_LOADING) {
                thisActivity.progressBar.setVisibility(View.GONE);

            } else if (msg.what == UPDATE_PROGRESS) {
                // arg1 carries the newProgress value passed on by onProgressChanged.
                thisActivity.progressBar.setProgress(msg.arg1);

            } else if (msg.what == RUN_JS_FUNCTION) {
                String name = (String) msg.obj;
                thisActivity.runJsFunction(name);

            } else if (msg.what == RUN_PENDING_INJECT_JS_FUNC) {
                thisActivity.jsMessageHelper.sendPendingResult(-1);

            } else if (CMD_DISCONNECT == msg.what) {
                if (msg.obj instanceof JSONObject) {
                }
            }
        }
    }

    /**
     * Page client layered on the HTTP-DNS client; it adds referer handling, custom-scheme routing,
     * bridge injection and progress updates.
     */
    class BrowserWebViewClient extends HttpDnsWebViewClient {

        /**
         * -1 means no page timing is active; onPageStarted sets it, and getCharset sets it back to
         * -1 after a page finishes.
         */
        private long pageStartTime = -1;

        /**
         * The URL-only interception path shares resolveRequest with the request-based one and
         * passes a null request.
         */
        @Override
        public WebResponse shouldInterceptLoad(FAWebView view, String url) {
            FxLogger.debug(TAG, "shouldInterceptRequest: " + url);
            return resolveRequest(view, url, null);
        }

        @Override
        public WebResponse shouldInterceptRequest(FAWebView view, WebRequest request) {
            return resolveRequest(view, request.getUrl().toString(), request);
        }

        /**
         * Picks a Referer by prefix: URLs starting with the configured template URL get the guide
         * URL, and URLs starting with empty-URL A get empty-URL B. A matched URL is fetched by
         * hand with that header and returned as UTF-8 text/html with a toast. Other URLs go to
         * HTTP-DNS interception, and any exception falls back to the default interception.
         */
        private WebResponse resolveRequest(FAWebView view, String url, WebRequest request) {
            try {
                String referer = "";
                String alipayUrl = HttpConfig.getWechatTemplateUrl();
                String wechatUrl = HttpConfig.getEmptyUrlA();
                boolean isAlipayUrl = !TextUtils.isEmpty(alipayUrl) && url.startsWith(alipayUrl);
                boolean isWechatUrl = !TextUtils.isEmpty(wechatUrl) && url.startsWith(wechatUrl);
                if (isAlipayUrl) {
                    referer = HttpConfig.getSvipGuideUrl();
                } else if (isWechatUrl) {
                    referer = HttpConfig.getEmptyUrlB();
                }
                //4.4.3/4.4.4支付特别处理
                if (url.startsWith("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")) {
                    // The payment check page is fetched by hand with a fixed Referer only on
                    // releases 4.4.3 and 4.4.4; on other versions it continues to the referer
                    // check below.
                    if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
                        HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
                        connection.setRequestProperty("Referer", "http://mobile-host.example/");
                        connection.setRequestMethod("GET");
                        InputStream html = connection.getInputStream();
                        String mime = "text/html";
                        String enc = "UTF-8";
                        // The body is labelled text/html in UTF-8 whatever the server actually
                        // sent.
                        return new WebResponse(mime, enc, html);
                    }
                }
                // 需要设置referer
                if (!TextUtils.isEmpty(referer)) {
                    HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
                    connection.setRequestProperty("Referer", referer);
                    connection.setRequestMethod("GET");
                    InputStream html = connection.getInputStream();
                    String mime = "text/html";
                    String enc = "UTF-8";
                    ToastUtils.showShort(AppHelper.getApplication(), "正在拉起微信");
                    return new WebResponse(mime, enc, html);
                } else {
                    return interceptByHttpDns(view, url, request);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached only after an exception in the steps above.
            return super.shouldInterceptLoad(view, url);
        }

        /**
         * Records the page URL for the helper, clears imageUrl and marks loading. On the very
         * first page start only, a custom-scheme URL stops the load and closes the activity. A
         * page equal to finishUrl does the same on any start.
         */
        @Override
        public void onPageStarted(FAWebView view, String url, Bitmap favicon) {
            FxLogger.info(TAG, "onPageStarted: " + url);
            jsMessageHelper.setPageUrl(url);
            imageUrl = null;
            pageLoading = true;
            if (firstPageCheck) {
                firstPageCheck = false;
                if (shouldHandleCustomScheme(webView, url)) {
                    view.stopLoading();
                    finish();
                }
            }
            if (!TextUtils.isEmpty(finishUrl) && finishUrl.equals(url)) {

                view.stopLoading();
                finish();
            }

            pageStartTime = System.currentTimeMillis();
        }

        @Override
        public void onPageFinished(FAWebView view, String url) {
            super.onPageFinished(view, url);
            pageLoading = false;
            handler.sendEmptyMessage(CLOSE_LOADING);
            FxLogger.info(TAG, "onPageFinished 加载完成：" + url);

            // Calls the bridge's check method with the page URL and the document's html inner
            // markup wrapped in head tags; the URL goes in as a JSON string literal, so quotes in
            // it stay inside the argument.
            String host = "javascript:window.hijeck_caller.check(" + JSONObject.quote(url)
                    + ",'<head>'+"
                    + "document.getElementsByTagName('html')[0].innerHTML"
                    + "+'</head>');";
            // The script is not injected into pages under one payment host prefix.
            if (!url.startsWith("https://mclient.alipay.com")) {
                view.loadUrl(host);
            }
            if (AppHelper.isCustomFlagEnabled()) {
                isMediaType(url);
            }
            // getCharset sets pageStartTime back to -1, so the start time from onPageStarted is
            // used up once per finished page.
            getMimeType(url);
            getCharset(url);
        }

        /**
         * Custom schemes are consumed, and one credit host prefix is left to the web view (false).
         * Every other URL is loaded by hand and the method returns true: the payment check page
         * gets a fixed Referer header, and the loading bar is shown for all of these.
         */
        @Override
        public boolean shouldOverrideUrl(FAWebView view, String url) {
            FxLogger.verbose(TAG, "shouldOverrideUrlLoading 处理后的url：" + url);
            if (shouldHandleCustomScheme(webView, url)) {
                return true;
            }

            if (url.startsWith("https://zmcustprod.zmxy.com")) {
                FxLogger.verbose(TAG, "shouldOverrideUrlLoading zhima的url：" + url);
                return false;
            }

            if (url.startsWith("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")) {
                Map<String, String> headers = new HashMap<>();
                headers.put("Referer", "http://mobile-host.example");
                webView.loadUrlWithHeaders(url, headers);
            } else {
                webView.loadUrl(url);
            }
            handler.sendEmptyMessage(SHOW_LOADING);
            return true;
        }

        @Override
        public void onDoUpdateVisitedHistory(FAWebView view, String url, boolean isReload) {
            // clearHistory runs here, once the new tab page has its own history entry, so only
            // that page remains and back leaves instead of returning to the old tab.
            if (pendingTabReload) {
                pendingTabReload = false;
                view.clearHistory();
            }
            super.onDoUpdateVisitedHistory(view, url, isReload);
            FxLogger.warn(TAG, "doUpdateVisitedHistory:isReload:" + isReload + "  -->url" + url);
        }

        private void getMimeType(String url) {
            if (pageStartTime < 0) {
                return;
            }
        }

        private void getCharset(String url) {
            if (pageStartTime < 0) {
                return;
            }
            pageStartTime = -1;
        }

        private void isMediaType(String url) {
        }

        @Override
        public void onReceivedError(FAWebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onLoadResource(FAWebView view, String url) {
            super.onLoadResource(view, url);
            FxLogger.debug(TAG, "onLoadResource: " + url);
            // Keeps the first resource whose URL contains ".png" or ".jpg" anywhere; "a.jpg?x=1"
            // matches, "b.jpeg" does not, and later images leave it unchanged.
            if (imageUrl == null && !TextUtils.isEmpty(url) &&
                    (url.contains(".png") || url.contains(".jpg"))) {
                imageUrl = url;
            }
        }

        @Override
        public void onLoadRequest(FAWebView view, WebRequest request, WebResponse response) {
            super.onLoadRequest(view, request, response);
            // Only main-frame responses are checked; a failing image or script does not count as
            // an error page.
            if (!request.isForMainFrame()) {
                return;
            }

            int statusCode = response.getStatusCode();

            FxLogger.debug(TAG, "onReceivedHttpError: " + request.getUrl() + "   " + statusCode);
            // Status codes from 400 up to 599 count as errors; for example 404 and 502 are passed
            // on, while 302 is not.
            if (400 <= statusCode && statusCode < 600) {
                onHttpErrorPage(statusCode, request.getUrl().toString());
            }
        }

        @Override
        public void onReceivedSslError(FAWebView view, SslCancelCallback handler, SslErrorAction error) {
            // The SSL error is only logged; the decision is left to the superclass.
            Log.e(TAG, "onReceivedSslError: " + error);
            super.onReceivedSslError(view, handler, error);
        }

        private void onHttpErrorPage(int statusCode, String url) {
        }
    }

    class BrowserChromeClient extends ChromeClient {
        /**
         * Callback of the custom view now shown; onHideCustomView invokes it when the view is
         * removed.
         */
        private CustomViewCallback customViewCallback = null;

        /**
         * Only one custom view at a time: a second request is refused at once through its
         * callback. Otherwise the view replaces the web view on screen, the window goes fullscreen
         * and landscape, and the top bar is hidden.
         */
        @Override
        public void onShowCustomViewDefault(View view, CustomViewCallback callback) {
            FxLogger.verbose(TAG, "onShowCustomView");

            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            customViewContainer.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);

            customViewContainer.addView(view);
            customView = view;
            customViewCallback = callback;

            // Hide status bar
            final int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().addFlags(flag);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            hideTopBar();
        }

        @Override
        public void onHideCustomView() {
            FxLogger.verbose(TAG, "onHideCustomView");

            // Does nothing unless a custom view is showing, so onStop and the back key can call it
            // freely.
            if (customView == null) {
                return;
            }

            webView.setVisibility(View.VISIBLE);
            customViewContainer.removeView(customView);
            customView.setVisibility(View.GONE);

            if (customViewCallback != null) {
                try {
                    // Exceptions from the callback are swallowed so that the window and
                    // orientation below are still restored.
                    customViewCallback.onCustomViewHidden();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            customView = null;
            // Show status bar
            final int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().clearFlags(flag);

            // Orientation is set to portrait rather than to whatever it was before fullscreen.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            showTopBar();
        }

        @Override
        @Deprecated
        public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, StorageCallbacks.QuotaCallback quotaCallback) {
            // Each request gets twice the space it needs; needing 5 MB grants a 10 MB quota.
            quotaCallback.onQuota(spaceNeeded * 2);
        }

        @Override
        public void onReceivedTitle(FAWebView view, String title) {
            super.onReceivedTitle(view, title);
            // A page title replaces the top bar title only outside almost-fullscreen mode and only
            // when title updates are allowed.
            if (!almostFullScreen && canUpdateTitle) {
                setTopBarTitle(title);
            }
        }

        @Override
        public void onProgressChanged(FAWebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The value goes to the handler as arg1 so the progress bar is updated on the
            // handler's thread.
            handler.obtainMessage(UPDATE_PROGRESS, newProgress, 0).sendToTarget();
        }

        @Override
        public boolean onJsAlert(FAWebView view, String url, String message, JsDialogCallback result) {
            return super.onJsAlert(view, url, message, result);
        }

        /**
         * Prompt calls act as the page's message channel. A non-empty message that does not start
         * with a fixed music-start prefix has everything up to and including the send.message
         * prefix removed, then goes to dispatchJson. Text with no prefix is passed as is.
         */
        @Override
        public boolean onJsPrompt(FAWebView view, String url, String message, String defaultValue,
                                  PromptCallback promptCallback) {
            if (!TextUtils.isEmpty(message) && !message.startsWith("kugouurl://start.music/?")) {
                String messagePrefix = "dorvatia2://send.message/?";
                int ret = message.indexOf(messagePrefix);
                if (ret != -1) {
                    message = message.substring(ret + messagePrefix.length());
                }

                FxLogger.info(TAG, "收到网页调用信息message:" + message);
                if (jsMessageHelper != null) {
                    jsMessageHelper.dispatchJson(message);
                }
            }

            // Every prompt is answered with "true" and reported as handled, so the page never
            // shows a native prompt dialog.
            promptCallback.confirm("true");
            return true;
        }

        /**
         * Same as onOpenFileChooser without the accept and capture arguments; both ignore the
         * requested type and ask for any openable file.
         */
        public void openFileChooser(ResultCallback<Uri> valueCallback) {
            uploadMessageUri = valueCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUST_CODE_FILE_CHOOSE);
        }

        @Override
        public void onOpenFileChooser(ResultCallback<Uri> valueCallback, String acceptType, String capture) {
            uploadMessageUri = valueCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), REQUST_CODE_FILE_CHOOSE);
        }

        /**
         * Stores the multi-file callback and returns true, so onActivityResult must answer it
         * through handleFileChooserResult.
         */
        @Override
        public boolean onShowFileChooser(FAWebView webView, ResultCallback<Uri[]> valueCallback, WebBridgeBase fileChooserParams) {
            uploadMessageUris = valueCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), REQUST_CODE_FILE_CHOOSE);
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeoPermissionCallback callback) {
            // Access is granted only when the origin has a host and HostMapping.isTrusted returns
            // true for it; a host-less origin is denied, and the choice is not retained.
            String originHost = Uri.parse(origin).getHost();
            callback.invoke(origin, originHost != null && HostMapping.getInstance().isTrusted(originHost), false);
        }
    }

    /**
     * After the ignored first broadcast, each connectivity change calls the user-agent append on
     * the web view again.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!receiverInitialized) {
                receiverInitialized = true;
                return;
            }
            UserAgentHelper.appendUserAgent(webView);
        }
    };

    /**
     * Only for URLs containing "view_screen=almost": it clears the title, then needs a visible top
     * bar and a content container to go on. It sets almostFullScreen, makes the bar transparent
     * and lets the content start at the top of the screen. On KitKat and later it makes the status
     * bar transparent or translucent and pushes the top bar down by the status bar height.
     */
    private void applyImmersiveLayout(@NonNull String url) {

        if (TextUtils.isEmpty(url)) return;

        if (url.contains("view_screen=almost")) {
            // The title is cleared even when the checks below stop the layout change.
            setTopBarTitle("");

            View topBar = getTopBar();
            View contentLayout = getContentContainer();
            if (topBar == null || contentLayout == null || topBar.getVisibility() != View.VISIBLE) {
                return;
            }
            almostFullScreen = true;
            topBar.setBackgroundColor(Color.TRANSPARENT);

            ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
            // removeRule exists only from API 17, so on older platforms the content stays below
            // the top bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && layoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) layoutParams).removeRule(RelativeLayout.BELOW);
                contentLayout.setLayoutParams(layoutParams);
            }

            Window window = getWindow();
            if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From Lollipop the status bar is drawn transparent over the layout; on KitKat the
                // translucent-status flag is used instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                layoutParams = topBar.getLayoutParams();
                if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) layoutParams).topMargin += SystemUtils.getStatusBarHeight(this);
                    topBar.setLayoutParams(layoutParams);
                }
            }
        }
    }
}
