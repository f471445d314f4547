/*
 * Runs the app's main screen: a pager of tab fragments driven by a bottom tab bar, a splash ad
 * overlay shown at launch, and the setup of crash reporting, push and IM login, plus a set of
 * EventBus handlers. onCreate sets up crash reporting and push, picks the starting tab, builds the
 * tabs and bottom-bar animation, then either lets a 1 s timeout end the splash or shows a cached
 * splash image whose skip button or 3 s timeout ends it. Tab clicks, EventBus events and
 * onNewIntent all go through selectTab, which moves the pager and marks the selected tab, while
 * page changes tell fragments about visibility through VisibilityListener. A user profile event
 * starts the IM login, whose callbacks open any live room still held in pendingExtras. The message
 * tab badge shows the sum of two separately kept counters, and the Me tab red point follows a
 * per-account claimable flag and click date stored in SharedPrefs.
 */
package com.dorvatia.love;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatia.love.badgesys.view.RedDotView;
import com.dorvatia.love.common.base.BaseActivity;
import com.dorvatia.love.common.base.BaseFragment;
import com.dorvatia.love.common.browser.ui.BrowserActivity;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.common.utils.BitmapUtils;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.common.utils.StatusBarDarkMode;
import com.dorvatia.love.common.utils.StatusBarTint;
import com.dorvatia.love.common.widget.NoScrollViewPager;
import com.dorvatia.love.core.StoragePaths;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.hotfix.FixDialogActivity;
import com.dorvatia.love.core.hotfix.event.FixLevelEvent;
import com.dorvatia.love.core.hotfix.event.PlaceholderEvent;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.ApiCallback;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.push.PushManager;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.ImErrorCodes;
import com.dorvatia.love.im.bean.IMCommand;
import com.dorvatia.love.im.callback.CommandDispatcher;
import com.dorvatia.love.im.callback.UserStateListener;
import com.dorvatia.love.im.callback.TypedCommandDispatcher;
import com.dorvatia.love.im.callback.TypedListener;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.auth.event.AuthEventHelper;
import com.dorvatia.love.modul.chat.date.DateFormatUtils;
import com.dorvatia.love.modul.chat.message.CodeHolder;
import com.dorvatia.love.modul.chat.message.IntHolder;
import com.dorvatia.love.modul.chat.message.StartLiveEvent;
import com.dorvatia.love.modul.immessage.ShowMeTabRedPointMsg;
import com.dorvatia.love.modul.liveroom.entity.IsCanStarLiveEntity;
import com.dorvatia.love.modul.liveroom.gift.service.AnimationDownloadManager;
import com.dorvatia.love.modul.mainframe.controller.PanelController;
import com.dorvatia.love.modul.mainframe.config.FriendConfigHelper;
import com.dorvatia.love.modul.mainframe.config.PanelAnimator;
import com.dorvatia.love.modul.mainframe.config.Refreshable;
import com.dorvatia.love.modul.mainframe.config.VisibilityListener;
import com.dorvatia.love.modul.mainframe.dialog.InviteFriendHelper;
import com.dorvatia.love.modul.mainframe.dialog.MainFrameDialogPresenter;
import com.dorvatia.love.modul.mainframe.entity.SplashFinishEvent;
import com.dorvatia.love.modul.mainframe.holder.MainFrameRefreshEvent;
import com.dorvatia.love.modul.mainframe.ui.MainTab;
import com.dorvatia.love.modul.me.entity.CountHolder;
import com.dorvatia.love.modul.splash.SplashConfig;
import com.dorvatia.love.modul.splash.entity.SplashImageEntity;
import com.dorvatia.love.modul.splash.util.LaunchTracker;
import com.dorvatia.love.modul.splash.ui.Fx3SplashView;
import com.dorvatia.love.modul.splash.ui.ProgressTextView;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.entity.LoginState;
import com.dorvatia.love.modul.user.event.BaseEvent;
import com.dorvatia.love.modul.user.login.UpdateDelegate;
import com.dorvatia.love.widget.FloateView;
import com.dorvatia.love.widget.LoadingDialog;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.common.utils.DisplayUtils;
import com.zaltatro.dorvatia.allinone.base.util.NetworkUtils;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushAgent;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;
import com.zaltatro.dorvatia.core.common.http.HttpConfig;
import com.zaltatro.dorvatia.core.common.utils.NumberUtils;
import com.zaltatro.dorvatia.push.websocket.PushImpl;
import com.zaltatro.dorvatia.push.websocket.utils.CommonServiceUtil;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 主tab页面
 */
public class MainFrameActivity extends BaseActivity implements UserStateListener, Refreshable {
    /**
     * When true, onUserProfileEvent reports the login with type "6" instead of the stored login
     * type and then clears the flag; being public static, it can be set before this activity
     * receives the event.
     */
    public static boolean reloginFlag = false;
    /**
     * Checked and cleared in onResume so the homepage-shown login event is reported once; onCreate
     * resets it to false.
     */
    public static boolean loginSuccessPending = false;

    /**
     * Time of the last Back press that showed the exit toast; a second press within 3000 ms of it
     * calls onBackPressed.
     */
    private long lastBackPressTime = 0L;
    private View rootView;
    private View tabBar;
    private NoScrollViewPager tabViewPager;
    /**
     * Created lazily by getPresenter, so callbacks can reach it whether or not initLoadingDialog
     * has run; destroyed in releaseResources.
     */
    private MainFrameDialogPresenter presenter;
    //等待对话框
    private LoadingDialog loadingDialog2;
    private ConstraintLayout blurLayout;
    /**
     * Pixel height from DisplayUtils, 0 when unknown; it sizes the status bar stub and chooses the
     * skip button's top margin (42 dp when positive, 22 dp otherwise).
     */
    private int statusBarHeight;
    private View liveTab;
    //首次获得焦点标识
    private boolean firstFocus;
    private MainPagerAdapter tabAdapter;
    /**
     * Pager position before the latest tab change; callers set it before selectTab so
     * updateFragmentVisibility can tell that fragment it is hidden.
     */
    private int lastTabIndex;
    /**
     * Message and notification counts are stored apart because the message tab badge always shows
     * their sum, so each update method must reuse the other value.
     */
    private long unreadMessageCount;
    private long unreadNotifyCount;
    /**
     * Currently selected tab, taken from the intent or the saved state in onCreate and rewritten
     * by each selectTab call.
     */
    private int tabIndex;
    private UpdateDelegate userTaskPresenter;

    /**
     * Kept in a field so onDestroy can remove the same listener instance it registered for message
     * type 8002.
     */
    private CommandDispatcher<IMCommand<ShowMeTabRedPointMsg>, ShowMeTabRedPointMsg> redPointListener;
    private Fx3SplashView splashView;
    private ProgressTextView skipButton;
    private SplashImageEntity splashInfo;
    /**
     * True while the splash ad is on screen; handleKeyDown consumes Back without acting while it
     * is set.
     */
    private boolean splashShowing;
    /**
     * Bound to the main looper; carries the 1 s fallback timeout and the posted ad display.
     */
    private Handler mainHandler;
    /**
     * Created on the thread that constructs the activity; carries the 100 ms skip button delay and
     * the 3 s ad timeout.
     */
    private Handler uiHandler = new Handler();
    /**
     * Read from the "login_type" preference (default "1") in onUserProfileEvent and reused by
     * onResume for the deferred report.
     */
    private String loginType;

    private PanelController bottomBarController;
    private PanelAnimator bottomBarAnimation;
    /**
     * One instance is posted on both handlers so either timeout can be cancelled by reference; it
     * does nothing once the activity is finishing.
     */
    private Runnable skipRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }

            finishSplash();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting and push are set up before any view work in onCreate.
        initCrashReport();
        initPush();
        AppHelper.requestAutoLogin(asActivity(), null);
        loginSuccessPending = false;
        firstFocus = true;
        Intent intent = getIntent();
        // Splash data handed over by the launching screen; when absent, showSplashAd returns false
        // and the 1 s timeout ends the splash.
        splashInfo = intent.getParcelableExtra("KEY_SPLASH_INFO");
        rootView = LayoutInflater.from(this).inflate(R.layout.cp_framework_main_activity, null);
        setContentView(rootView);
        // On API 23 and above the status bar gets the default tint with dark text, and the stub
        // view behind it takes the default background colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarTint.applyDefaultStatusBarTint(this);
            //设置状态栏文字的颜色
            StatusBarDarkMode.setStatusBarLightMode(this, true);
            findViewById(R.id.status_bar_stub).setBackgroundColor(getResources().getColor(R.color.fa_fx3_default_background));
        }

        // On API 19 and above the stub is resized to the real status bar height; when that height
        // is 0, the translucent status flag is cleared instead so content is laid out below the
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusBarStub = rootView.findViewById(R.id.status_bar_stub);
            statusBarHeight = DisplayUtils.getStatusBarHeight(this);
            if (statusBarHeight > 0) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) statusBarStub.getLayoutParams();
                layoutParams.height = statusBarHeight;
                statusBarStub.setLayoutParams(layoutParams);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        // A fresh launch takes "main_tabhost_index" from the intent (0 when missing); a recreated
        // activity uses the saved "tabhost_index" so it keeps the tab that was open.
        if (savedInstanceState == null) {
            if (intent.hasExtra("main_tabhost_index")) {
                tabIndex = intent.getIntExtra("main_tabhost_index", 0);
            } else {
                tabIndex = 0;
            }
        } else {
            tabIndex = savedInstanceState.getInt("tabhost_index", 0);
        }
        // Starting equal makes the first page change treat the start tab as the previous one.
        lastTabIndex = tabIndex;
        blurLayout = (ConstraintLayout) rootView.findViewById(R.id.fx_rl_need_blur_layout);
        tabBar = findViewById(R.id.cp_main_tab_bar);
        floatBar = (FloateView) findViewById(R.id.cp_main_floate_bar);
        mainHandler = new Handler(getMainLooper());
        // initTabs installs the float bar click listener, so floatBar must be looked up first.
        initTabs();
        initBottomBarAnimation();
        initLoadingDialog();

        // 请求app配置信息
        SplashConfig.getInstance().requestAppConfig();
        // 下载动画
        if (HttpConfig.isEnabled() && StoragePaths.isAvailable()) {
            AnimationDownloadManager.getInstance().startDownload();
        }
        //插入广告
        splashView = ((Fx3SplashView) findViewById(R.id.splash_view));
        // 超时后结束启动页
        mainHandler.postDelayed(skipRunnable, 1000L);
        // A recreated activity, or an intent with show_enter_animal false, stops here and skips
        // the splash ad, friend config, update check, ad report, invite check and red point
        // listener below.
        if (savedInstanceState != null) {
            return;
        }
        if (!intent.getBooleanExtra("show_enter_animal", true)) {
            return;
        }
        splashShowing = false;
        //拉取朋友配置信息
        FriendConfigHelper.fetchFriendConfig();
        //展示广告页面
        showSplashAd();
        // For the home-page action the "extra_datas" bundle is kept in pendingExtras and handled
        // at once; if the user is not logged in yet it stays pending for the IM login callbacks.
        if ("com.zaltatro.dorvatia.ACTION_HOME_PAGE".equals(intent.getAction()) && savedInstanceState == null) {
            pendingExtras = intent.getBundleExtra("extra_datas");
            if (pendingExtras != null) {
                openLiveRoomFromExtras();
            }
        }
        userTaskPresenter = new UpdateDelegate(this);
        userTaskPresenter.checkUpdate(false);
        //上报广告
        sendAdRequest();

        getPresenter().checkInviteCode(new int[]{InviteFriendHelper.INVITE_FRIEND});

        registerShowMeListener();
    }


    /**
     * Registers an IM listener that drives the Me tab red point: a positive giftNum stores
     * claimable as true and shows the point; otherwise claimable is stored false and the point is
     * hidden only when the stored click date is today or later.
     */
    public void registerShowMeListener() {
        redPointListener = new TypedCommandDispatcher<ShowMeTabRedPointMsg>(ShowMeTabRedPointMsg.class) {
            @Override
            public void onContent(ShowMeTabRedPointMsg content) {
                if (content.giftNum > 0) {
                    // Preference keys are prefixed with the account id, so each account keeps its
                    // own claimable flag and click date.
                    SharedPrefs.writeSharedData(asActivity(), UserSession.getAccountId() + "_user_task_claimable", true);
                    setMeTabRedPoint(true);
                    return;
                }
                SharedPrefs.writeSharedData(asActivity(), UserSession.getAccountId() + "_user_task_claimable", false);
                String date = (String) SharedPrefs.readSharedData(asActivity(), UserSession.getAccountId() + "_user_task_click_date", null);
                String today = DateFormatUtils.formatNow();
                // Both strings go through Integer.parseInt, so they must be decimal digits; with a
                // click date equal to today's value the point is hidden, while an empty or missing
                // date shows it.
                if (!TextUtils.isEmpty(date) && Integer.parseInt(date) >= Integer.parseInt(today)) {
                    setMeTabRedPoint(false);
                    return;
                }
                setMeTabRedPoint(true);
            }
        };
        IMManager.getInstance().addMessageListener(8002, redPointListener);
    }

    /**
     * Repeats the listener's decision from stored state alone, and only when user tasks are
     * enabled, a current user exists and getIsMatchmaker() is not 1; otherwise the point is left
     * as it is.
     */
    public void checkTaskRedPoint() {
        if (SplashConfig.getInstance().isUserTaskEnabled() && UserSession.getCurrentUser() != null && UserSession.getCurrentUser().getIsMatchmaker() != 1) {
            // A stored claimable true shows the point without looking at the click date.
            boolean claimable = (Boolean) SharedPrefs.readSharedData(asActivity(), UserSession.getAccountId() + "_user_task_claimable", false);
            if (claimable) {
                setMeTabRedPoint(true);
                return;
            }
            SharedPrefs.writeSharedData(asActivity(), UserSession.getAccountId() + "_user_task_claimable", false);
            String date = (String) SharedPrefs.readSharedData(asActivity(), UserSession.getAccountId() + "_user_task_click_date", null);
            String today = DateFormatUtils.formatNow();
            if (!TextUtils.isEmpty(date) && Integer.parseInt(date) >= Integer.parseInt(today)) {
                setMeTabRedPoint(false);
                return;
            }
            setMeTabRedPoint(true);
        }
    }

    private FloateView floatBar;


    /**
     * Asks the server through confirmUserAction whether to show the invite pendant: the handleData
     * path shows the float bar, reports the show event and sets presenter page type 0; the
     * handleResponse path sets page type 1 and hides the bar.
     */
    public void checkInviteGuide() {
        LiveApiRequests.confirmUserAction(new ApiCallback<Void>() {
            @Override
            public void handleData(Void data) {
                // The view is touched only while the activity is alive, since the reply can arrive
                // after it is finishing.
                if (!isDestroyedOrFinishing() && floatBar != null) {
                    floatBar.setVisibility(View.VISIBLE);
                    EventReporter.onEvent("qb_inviteFriend_guide_pendant_show");
                }

                getPresenter().setPageType(0);
            }

            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<Void>> response) {
                getPresenter().setPageType(1);
                if (isDestroyedOrFinishing()) {
                    return;
                }
                floatBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Teardown stops the animation download, releases the presenter, dialog and update
        // delegate, records the exit and removes the 8002 listener using the stored reference.
        super.onDestroy();
        // 停止下载动画
        AnimationDownloadManager.getInstance().stopDownload();
        releaseResources();
        LaunchTracker.recordAppExit();
        IMManager.getInstance().removeMessageListener(8002, redPointListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new intent rather than the launch one.
        this.setIntent(intent);
        // Reselects the current tab; since it is already the pager item, selectTab refreshes that
        // fragment unless it is tab 3.
        selectTab(tabIndex);

        handleIntentExtras(intent);

        // Push is initialised again when the push agent has no application set.
        if (FAPushAgent.get().getApplication() == null) {
            this.initPush();
        }
    }

    private Bundle pendingExtras;

    /**
     * Takes the "extra_datas" bundle from a new intent; openLiveRoomFromExtras clears it after
     * use, or keeps it when the user is not logged in.
     */
    private void handleIntentExtras(Intent intent) {
        if (null == intent) {
            return;
        }
        pendingExtras = intent.getBundleExtra("extra_datas");
        if (pendingExtras != null) {
            openLiveRoomFromExtras();
        }
    }

    private void initLoadingDialog() {
        // Called for its side effect of creating the presenter before the dialog.
        getPresenter();
        loadingDialog2 = new LoadingDialog(asActivity());
    }

    private MainFrameDialogPresenter getPresenter() {
        if (presenter == null) {
            presenter = new MainFrameDialogPresenter(this);
        }
        return presenter;
    }

    /**
     * 释放资源
     */
    private void releaseResources() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        if (loadingDialog2 != null) {
            loadingDialog2.release();
        }
        if (userTaskPresenter != null) {
            userTaskPresenter.onDestroy();
        }

    }

    /**
     * Order is home, date, message, me, live; the first four indices match pager positions, and
     * indices 2 and 3 hold the message badge and Me red point.
     */
    private View[] tabViews;

    private void initTabs() {
        tabViewPager = (NoScrollViewPager) findView(R.id.cp_main_tab_viewpager);
        // Keeps up to four pages on each side attached, so switching among the tab pages does not
        // recreate their fragments.
        tabViewPager.setOffscreenPageLimit(4);
        View mHomeTab = findView(R.id.cp_main_bottom_tab_home);
        View mMsgTab = findView(R.id.cp_main_bottom_tab_message);
        View mDateTab = findView(R.id.cp_main_bottom_tab_date);
        View mMeTab = findViewById(R.id.cp_main_bottom_tab_me);
        liveTab = findViewById(R.id.cp_main_premiere_tab);
        tabViews = new View[]{mHomeTab, mDateTab, mMsgTab, mMeTab, liveTab};
        // Home needs no login; every other tab first passes AppHelper.checkLoginState.
        // lastTabIndex is recorded before switching so the old fragment gets its hidden callback.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.cp_main_bottom_tab_home) {
                    lastTabIndex = tabViewPager.getCurrentItem();
                    EventReporter.onEvent("qs_homepage_button_click");
                    selectTab(0);
                } else {
                    if (!AppHelper.checkLoginState()) {
                        return;
                    }
                    lastTabIndex = tabViewPager.getCurrentItem();
                    //如果已经登录就直接切换tab
                    if (id == R.id.cp_main_bottom_tab_date) {
                        selectTab(1);
                        EventReporter.onEvent("qs_lookingforpartner_button_click");
                    } else if (id == R.id.cp_main_bottom_tab_message) {
                        selectTab(2);
                        EventReporter.onEvent("qs_message_button_click");
                    } else if (id == R.id.cp_main_bottom_tab_me) {
                        selectTab(3);
                        EventReporter.onEvent("qs_mine_button_click");
                    } else if (id == R.id.cp_main_premiere_tab) {
                        // The live tab never changes the page; it starts the can-start-live check
                        // and, when logged in with a push agent whose status is not 4, fast-starts
                        // the push connection, ignoring any exception.
                        startLiveCheck();
                        EventReporter.onEvent("qs_live_button_click");
                        try {
                            if (UserSession.isLoggedIn() && FAPushAgent.get().getApplication() != null && PushImpl.getInstance(AppHelper.getApplication()).getStatus() != 4) {
                                PushImpl.getInstance(AppHelper.getApplication()).fastStart();
                            }
                        } catch (Exception e) {

                        }

                    }
                }
            }
        };
        View tabView;
        MainTab[] tabs = MainTab.values();
        // Stops before the last view, the live tab, which has no icon or name set here; MainTab
        // order must match tabViews for the first four entries.
        for (int i = 0; i < tabViews.length - 1; i++) {
            tabView = tabViews[i];
            ImageView icon = (ImageView) tabView.findViewById(R.id.cp_tab_icon);
            icon.setImageResource(tabs[i].getResourceIcon());
            TextView text = (TextView) tabViews[i].findViewById(R.id.cp_tab_text);
            text.setText(tabs[i].getResourceName());
            tabViews[i].setOnClickListener(l);
        }
        liveTab.setOnClickListener(l);
        tabViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Visibility callbacks run before the tab bar selection is updated, using
                // lastTabIndex as the page being left.
                updateFragmentVisibility(position);
                updateTabSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int index) {
            }
        });
        tabAdapter = new MainPagerAdapter(getSupportFragmentManager());
        tabViewPager.setAdapter(tabAdapter);

        // setCurrentItem runs first, so the following selectTab finds the tab already current and
        // refreshes it (unless it is tab 3); refreshFragment returns quietly if the fragment is
        // not added yet.
        tabViewPager.setCurrentItem(tabIndex);
        selectTab(tabIndex);
        // The homepage show event with "appstart" is reported only when the app starts on tab 0.
        if (tabIndex == 0) {
            EventReporter.reportEvent("qs_homepage_show", "appstart");
        }

        // A logged-in tap opens the invite award page in the in-app browser with the account id
        // and user sig as query parameters k and t; otherwise the login screen is shown.
        floatBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.onEvent("qb_inviteFriend_guide_pendant_click");
                if (UserSession.isLoggedIn()) {
                    Intent intent = new Intent(MainFrameActivity.this, BrowserActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setData(Uri.parse(ApiEndpoints.INVITE_AWARD_ACTIVITY_URL + "?k=" + UserSession.getAccountId() + "&t=" + UserSession.getUserSig()));
                    intent.putExtra("show_more_button", false);
                    intent.putExtra("KEY_SET_DEFAULT_TITLE", "领取奖励");
                    startActivity(intent);
                } else {
                    AppHelper.showLogin(MainFrameActivity.this);
                }
            }
        });

    }


    /**
     * Stores the message count and shows the sum with the notification count, e.g. 3 unread
     * messages with 2 notifications gives "5".
     */
    public void updateMessageRedDot(long unreadCount) {
        unreadMessageCount = unreadCount;
        Log.i(TAG, "updateRedDot() called with: unreadCount = [" + unreadCount + "]");
        final RedDotView redDotView = (RedDotView) tabViews[2].findViewById(R.id.cp_tab_red_dot);
        if (redDotView != null) {
            redDotView.setText(String.valueOf(unreadCount + unreadNotifyCount));
        }
    }

    /**
     * Mirror of updateMessageRedDot for the notification count; both write the same badge view.
     */
    public void updateNotifyRedDot(long unReadCount) {
        this.unreadNotifyCount = unReadCount;
        final RedDotView redDotView = (RedDotView) tabViews[2].findViewById(R.id.cp_tab_red_dot);
        if (redDotView != null) {
            redDotView.setText(String.valueOf(unReadCount + unreadMessageCount));
        }
    }

    /**
     * Does nothing when the Me tab layout has no red point view.
     */
    public void setMeTabRedPoint(boolean point) {
        final ImageView imageView = (ImageView) tabViews[3].findViewById(R.id.cp_tab_red_point);
        if (imageView == null) {
            return;
        }
        imageView.setVisibility(point ? View.VISIBLE : View.GONE);
    }

    /**
     * The animator object is built once and reused, but a new PanelController gets it, a 300
     * duration and a 5 dp threshold in pixels on every call.
     */
    private void initBottomBarAnimation() {
        if (bottomBarAnimation == null) {
            bottomBarAnimation = new PanelAnimator() {

                @Override
                public Animator getShowAnimator() {
                    // Heights are read when the animator is requested, so the bar must be laid out
                    // by then; showing slides it from one bar height below to 0.
                    return ObjectAnimator.ofFloat(tabBar, View.TRANSLATION_Y, tabBar.getHeight(), 0);
                }

                @Override
                public Animator getHideAnimator() {
                    return ObjectAnimator.ofFloat(tabBar, View.TRANSLATION_Y, 0, tabBar.getHeight());
                }

                @Override
                public void onShown() {
                    tabBar.setTranslationY(0);
                }

                @Override
                public void onHidden() {
                    tabBar.setTranslationY(tabBar.getHeight());
                }
            };
        }
        bottomBarController = new PanelController();
        bottomBarController.setPrimaryPanel(bottomBarAnimation);
        bottomBarController.setDuration(300);
        bottomBarController.setThreshold(DisplayUtils.dip2px(this, 5f));
    }

    /**
     * 结束splash
     */
    private void finishSplash() {
        // Main content becomes visible again, and the ad and skip button are hidden and dropped; a
        // later call (such as a timeout after a skip) finds both null but still posts
        // SplashFinishEvent.
        blurLayout.setVisibility(View.VISIBLE);
        if (splashView != null) {
            splashShowing = false;
            splashView.hideAd();
            splashView = null;
        }
        if (skipButton != null) {
            skipButton.setVisibility(View.GONE);
            skipButton.stopProgress();
            skipButton = null;
        }
        EventBus.getDefault().post(new SplashFinishEvent());
    }

    @Override
    public void refresh() {
        refreshFragment(this, tabViewPager, tabAdapter);
    }

    /**
     * Finds the shown page's fragment by its pager tag and calls refresh only when it is attached
     * and implements Refreshable; a null pager or adapter, or no fragment yet, does nothing.
     */
    public static void refreshFragment(BaseActivity host, ViewPager viewPager, PagerAdapter adapter) {
        if (viewPager == null || adapter == null) {
            return;
        }
        int currentIndex = viewPager.getCurrentItem();
        String mainTag = fragmentTag(viewPager.getId(), currentIndex);
        Fragment currentFragment = host.getSupportFragmentManager().findFragmentByTag(mainTag);
        if (currentFragment == null || currentFragment.isDetached()) {
            return;
        }
        if (currentFragment instanceof Refreshable) {
            ((Refreshable) currentFragment).refresh();
        }
    }

    /**
     * Builds the tag FragmentPagerAdapter gives its fragments, whose default item id is the
     * position; position 2 on a pager with id N gives "android:switcher:N:2".
     */
    private static String fragmentTag(int viewId, long index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    private static final String TAG = "MainFrameActivity";

    /**
     * 用户被挤下线
     */
    @Override
    public void onForceOffline() {
        Log.d("MainFrameActivity", "onForceOffline() called");
        onLogoutTip(getString(R.string.fx_main_logout_tip));
    }

    /**
     * userSig已经过期
     */
    @Override
    public void onUserSigExpired() {
        Log.d("MainFrameActivity", "onUserSigExpired() called");
        onLogoutTip(getString(R.string.fx_main_login_fail_tip));
    }

    /**
     * Returns false without changing the UI when there is no splash info, no local file, or the
     * sampled decode fails (decode exceptions are swallowed), leaving the 1 s timeout to end the
     * splash.
     */
    private boolean showSplashAd() {
        if (splashInfo == null) {
            return false;
        }
        String localFilePath = splashInfo.getLocalFilePath();
        File file = null;
        if (!TextUtils.isEmpty(localFilePath)) {
            file = new File(localFilePath);
        }
        if (file == null || !file.exists()) {
            return false;
        }
        Bitmap cover = null;
        if (cover == null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            try {
                // Decodes with sampling against the screen size to limit bitmap memory.
                cover = BitmapUtils.decodeSampledPath(file.getAbsolutePath(), dm.widthPixels, dm.heightPixels);
            } catch (Exception e) {

            }
        }
        if (cover == null) {
            return false;
        }
        // INVISIBLE hides the main content while keeping it laid out beneath the ad.
        blurLayout.setVisibility(View.INVISIBLE);
        // Cancels the 1 s fallback, so from here only the ad timeout or the skip button ends the
        // splash.
        mainHandler.removeCallbacks(skipRunnable);
        final Bitmap loadImg = cover;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                splashView.setImageEntity(splashInfo);
                splashView.showAd(loadImg, false);
                splashShowing = true;
                splashView.setOnAdCliclListener(new Fx3SplashView.OnAdClickListener() {
                    @Override
                    public void onAdClick(View view, SplashImageEntity entity) {
                        if (!ClickThrottle.acceptClick1s()) {
                            return;
                        }
                        if (entity != null && entity.getClickable() == 0) {
                        }
                    }
                });
                // The skip button appears 100 ms after the ad, and the 3000 ms timeout starts
                // then, so an unskipped ad lasts about 3.1 s.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        showSkipButton();
                        uiHandler.postDelayed(skipRunnable, 3000L);
                    }
                }, 100);
            }
        }, 0);
        return true;
    }

    /**
     * Builds a 42 dp square skip button in code with 14 dp text and a running progress ring, and
     * adds it to the top-right of the content with an 11 dp right margin.
     */
    private void showSkipButton() {
        skipButton = new ProgressTextView(this);
        skipButton.setWidth(DisplayUtils.dip2px(asActivity(), 42.0f));
        skipButton.setHeight(DisplayUtils.dip2px(asActivity(), 42.0f));
        skipButton.setBackgroundResource(R.drawable.fx_bg_btn_skip);
        skipButton.setGravity(Gravity.CENTER);
        skipButton.setText("跳过");
        skipButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dip2px(this, 14.f));
        skipButton.setPadding(0, 0, 0, 0);
        skipButton.setTextColor(getResources().getColor(R.color.fa_white));
        skipButton.startProgress();
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickThrottle.acceptClick1s();
                // Only uiHandler's pending timeout is removed, since the main-looper fallback was
                // already cancelled when the ad was shown.
                uiHandler.removeCallbacks(skipRunnable);
                finishSplash();
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT;
        // 有状态栏高度时留出更大的上边距
        layoutParams.setMargins(0, statusBarHeight > 0 ? DisplayUtils.dip2px(this, 42.0f) : DisplayUtils.dip2px(this, 22f), DisplayUtils.dip2px(this, 11.0f), 0);
        addContentView(skipButton, layoutParams);
    }

    /**
     * 未读消息更新
     */
    public void onEventMainThread(CountHolder holder) {
        if (holder == null) {
            return;
        }
        int type = holder.getCount();
        if (type != 11 && type != 8) {
            return;
        }
        IMManager.getInstance().queryUserProfiles(Arrays.asList(String.valueOf(UserSession.getAccountId())), null);
    }

    /***
     * 处理退出登录或者被挤下线，
     *
     * @param msg 提示消息
     */
    private void onLogoutTip(String msg) {
        resetMessageRedDot();
    }

    /**
     * Clears both counters so the next update method does not add a stale value back into the
     * badge.
     */
    private void resetMessageRedDot() {
        unreadMessageCount = 0;
        unreadNotifyCount = 0;
        ((RedDotView) tabViews[2].findViewById(R.id.cp_tab_red_dot)).setText("0");
    }

    private void hideFloatBar() {
        floatBar.setVisibility(View.GONE);
    }

    /**
     * Reselecting the current tab refreshes its fragment except for tab 3; another tab moves the
     * pager without smooth scrolling, which also fires onPageSelected. With no pager only the
     * status bar stub is hidden.
     */
    public void selectTab(int tabIndex) {
        hideStatusBarStub(tabIndex);
        if (null != tabViewPager) {
            if (tabIndex == tabViewPager.getCurrentItem()) {
                if (tabIndex != 3) {
                    this.refresh();
                }
            } else {
                tabViewPager.setCurrentItem(tabIndex, false);
            }
            updateTabSelection(tabIndex);
            this.tabIndex = tabIndex;
        }
    }

    /**
     * Shows the loading dialog, then asks the server whether this account can go live. A reply
     * with roomId above 0 either opens the verify dialog when any of task, mobile, name or video
     * checks is incomplete, or opens that room with referer 1; other replies show an error toast.
     */
    private void startLiveCheck() {
        showLoading();
        LiveApiRequests.checkCanStartLive(new ResponseCallback<BaseResponseEntity<IsCanStarLiveEntity>>() {
            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<IsCanStarLiveEntity>> response) {
                // When the activity is finishing the reply is dropped, including the hideLoading
                // call.
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                if (null != response && null != response.body && null != response.body.data && response.body.data.roomId > 0) {
                    IsCanStarLiveEntity data = response.body.data;
                    if (data.hasFinishedTask != 1 || data.verifiedMobile != 1 || data.verifiedName != 1 || !data.finishVerfiedVideo()) {
                        showLiveVerifyDialog(data.verifiedName == 1, data.verifiedMobile == 1, data.finishVerfiedVideo(), data.hasFinishedTask == 1);
                        return;
                    }
                    ActivityNavigator.openLiveRoomWithReferer(MainFrameActivity.this, data.roomId, 1, 0, 0L);
                    return;
                }
                LiveApiRequests.showRequestError(response, "创建房间失败，请重试");
            }

            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<IsCanStarLiveEntity>> e) {
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                // A failure with no network gets a generic toast; otherwise the server error or
                // the fallback message is shown.
                if (!NetworkUtils.isNetworkAvailable(asActivity())) {
                    ToastUtils.showShort("网络不可用，请检查！");
                    return;
                }
                LiveApiRequests.showRequestError(e, "创建房间失败，请重试");
            }
        }, UserSession.getAccountId());
    }

    /**
     * Only the first four views are toggled, so the live tab never shows as selected.
     */
    private void updateTabSelection(int tabIndex) {
        for (int i = 0; i < 4; i++) {
            tabViews[i].setSelected(i == tabIndex);
        }

    }

    private void hideStatusBarStub(int tabIndex) {
        // The stub is hidden for every tab; the index is not consulted.
        View statusBarStub = this.findView(R.id.status_bar_stub);
        int visibility = View.GONE;
        statusBarStub.setVisibility(visibility);
    }

    /**
     * Tells the fragment at lastTabIndex it became hidden and the one at index it became visible;
     * if both are the same position that fragment receives false and then true.
     */
    private void updateFragmentVisibility(int index) {
        if (null == tabAdapter) {
            return;
        }
        final FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment lastFragment = supportFragmentManager.findFragmentByTag(fragmentTag(tabViewPager.getId(), lastTabIndex));
        if (lastFragment != null && !lastFragment.isDetached()) {
            if (lastFragment instanceof VisibilityListener) {
                ((VisibilityListener) lastFragment).onVisibilityChanged(false);
            }
        }
        Fragment fragment = supportFragmentManager.findFragmentByTag(fragmentTag(tabViewPager.getId(), index));
        if (fragment != null && !fragment.isDetached()) {
            if (fragment instanceof VisibilityListener) {
                ((VisibilityListener) fragment).onVisibilityChanged(true);
            }
        }
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: during the splash nothing happens, otherwise the first press
        // shows a toast and a press within 3000 ms calls onBackPressed, e.g. presses at 0 and 2500
        // ms leave, at 0 and 3500 ms show the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (splashShowing) {
                return true;
            }
            if ((System.currentTimeMillis() - lastBackPressTime) > 3000L) {
                ToastUtils.showShort(R.string.fx_main_liveroom_hall_exit_app_tip);
                lastBackPressTime = System.currentTimeMillis();
            } else {

                onBackPressed();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // On the first focus change only, the starting tab's fragment is told its visibility,
        // since no page change has fired for it yet.
        if (firstFocus) {
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag(tabViewPager.getId(), tabIndex));
            if (fragment instanceof VisibilityListener) {
                ((VisibilityListener) fragment).onVisibilityChanged(hasFocus);
            }
            firstFocus = false;
        }
        // Every focus change is forwarded to each added BaseFragment, so all of them, visible or
        // not, learn when the window gains or loses focus.
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null || fragments.isEmpty()) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment == null || !(fragment instanceof BaseFragment)) {
                continue;
            }
            if (!fragment.isAdded()) {
                continue;
            }
            ((BaseFragment) fragment).onVisibleChanged(hasFocus);
        }
    }

    @Override
    public void onUserProfileEvent(LoginState loginState) {
        super.onUserProfileEvent(loginState);
        //统计登录成功事件
        if (!reloginFlag) {
            loginType = (String) SharedPrefs.readSharedData(asActivity(), "login_type", "1");
            if (UserSession.getCurrentUser() != null && !UserSession.getCurrentUser().isNeedSupply()) {
                //evt="登录成功_首页展示" uid="登录方式"
                EventReporter.reportEvent("qb_login_success_homepage_show", loginType);
            }
            //evt="登录"" uid="登录方式"
            EventReporter.reportEvent("qb_login_success", loginType);
        } else {
            EventReporter.reportEvent("qb_login_success", "6");
            reloginFlag = false;
        }
        EventReporter.reportRealtimeEvent("qs_tim_login", "1");
        // Starts the IM login; both the error and success callbacks retry a pending live room
        // request, since the user is now logged in.
        IMManager.getInstance().login(new TypedListener() {
            @Override
            public void onError(int code, String desc) {
                // The toast appears only for codes that ImErrorCodes.isValidResult accepts; every
                // error is logged and reported with its code.
                if (ImErrorCodes.isValidResult(code)) {
                    Toast.makeText(asActivity(), "因登录时网络不稳定，为保证正常功能使用，建议重新登录 code =" + code, Toast.LENGTH_SHORT).show();
                }
                Log.i(TAG, "imLogin errorCode = " + code + ", errorInfo = " + desc);

                if (pendingExtras != null) {
                    openLiveRoomFromExtras();
                }
                EventReporter.reportEventWithThreeParams("qs_tim_login_result", "1", "0", String.valueOf(code));
            }

            @Override
            public void onContent(Object data) {
                Log.d("MainFrameActivity", "onSuccess() called with: data = [" + data + "]");
                if (pendingExtras != null) {
                    openLiveRoomFromExtras();
                }
                EventReporter.reportEventWithParams("qs_tim_login_result", "1", "1");
            }
        });
        //登录成功自动检测是否绑定
        if (UserSession.isLoggedIn()) {
            AppHelper.checkBoundPhone(null, asActivity(), 2, false);
            //检测是否显示邀请码引导
            checkInviteGuide();
        }

        checkTaskRedPoint();
        //重新登录也 需要清除 相亲相关的本地缓存状态
        if (UserSession.getAccountId() > 0) {
            SharedPrefs.writeSharedDataDefault(UserSession.getAccountId() + "_date_blind_close", false);
            SharedPrefs.writeSharedDataDefault(UserSession.getAccountId() + "_date_blind_show_match", false);
            SharedPrefs.writeSharedDataDefault(UserSession.getAccountId() + "_date_blind_show_user", false);
        }
    }

    /**
     * 注销登录处理
     */
    @Override
    public void onLiveStateChanged() {
        // Logout clears both badge counters, hides the invite pendant and opens the login screen.
        super.onLiveStateChanged();
        resetMessageRedDot();
        hideFloatBar();
        AppHelper.showLogin(asActivity());
    }

    /**
     * Argument order matters: name, mobile, video, then task completion.
     */
    private void showLiveVerifyDialog(boolean isRealNameAuth, boolean isMobileBound, boolean isVideoVerified, boolean isAnswered) {
        getPresenter().showVerifyDialog(isRealNameAuth, isMobileBound, isVideoVerified, isAnswered);
    }

    public void onEventMainThread(StartLiveEvent event) {
        if (event == null) {
            return;
        }
        startLiveCheck();
    }

    /**
     * Any IntHolder, whatever its value, switches to the Me tab after recording the current page.
     */
    public void onEventMainThread(IntHolder event) {
        if (event == null) {
            return;
        }
        lastTabIndex = tabViewPager.getCurrentItem();
        selectTab(MainTab.ME.getTabId());
    }

    /**
     * 直接切换到某一个tab
     */
    public void onEventMainThread(CodeHolder codeHolder) {
        if (codeHolder == null) {
            return;
        }
        lastTabIndex = tabViewPager.getCurrentItem();
        selectTab(codeHolder.getCode());
    }

    /**
     * 检查认证情况
     */
    public void onEventMainThread(BaseEvent event) {
        showLoading();
        LiveApiRequests.checkCanStartLive(new ResponseCallback<BaseResponseEntity<IsCanStarLiveEntity>>() {
            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<IsCanStarLiveEntity>> response) {
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                if (null != response && null != response.body && null != response.body.data && response.body.data.roomId > 0) {
                    IsCanStarLiveEntity data = response.body.data;
                    if (data.hasFinishedTask != 1 || data.verifiedMobile != 1 || data.verifiedName != 1 || !data.finishVerfiedVideo()) {
                        if (!data.finishVerfiedMobile()) {
                            //没有绑定手机
                            AppHelper.startFastLogin(MainFrameActivity.this, 1);
                        } else if (!data.finishVerfiedVideo() && data.finishVerfiedName()) {
                            //没有通过录像认证
                            EventBus.getDefault().post(new IntHolder(333));
                        } else if (!data.finishVerfiedName()) {
                            //没有实名认证
                            AppHelper.startRealNameAuth(MainFrameActivity.this);
                        }
                    } else {
                        // Shown only when all four checks are complete.
                        ToastUtils.showShort("认证已完成");
                    }
                } else {
                    LiveApiRequests.showRequestError(response, "获取认证情况失败!");
                }
            }

            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<IsCanStarLiveEntity>> e) {
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                if (!NetworkUtils.isNetworkAvailable(asActivity())) {
                    ToastUtils.showShort("网络不可用，请检查！");
                    return;
                }
                LiveApiRequests.showRequestError(e, "获取认证情况失败!");
            }
        }, UserSession.getAccountId());
    }

    /**
     * Rechecks phone binding only for a logged-in user.
     */
    public void onEventMainThread(AuthEventHelper helper) {
        if (UserSession.isLoggedIn()) {
            AppHelper.checkBoundPhone(null, asActivity(), 2, false);
        }
    }

    /**
     * 主tab刷新
     */
    public void onEventMainThread(MainFrameRefreshEvent helper) {
        // Reruns the Me tab red point decision from stored state.
        checkTaskRedPoint();
    }

    /**
     * Only the "action_open_liveroom" action is handled, opening KEY_ROOMID (parsed with
     * NumberUtils.toLong) with referer 8. A logged-out user returns early and leaves pendingExtras
     * set for the IM login callbacks; other actions and any exception fall through to clearing it.
     */
    private void openLiveRoomFromExtras() {
        if (pendingExtras == null) {
            return;
        }
        try {
            String action = pendingExtras.getString("extra_action");
            if ("action_open_liveroom".equals(action)) {
                if (!UserSession.isLoggedIn()) {
                    return;
                }
                ActivityNavigator.openLiveRoom(this, NumberUtils.toLong(pendingExtras.getString("KEY_ROOMID")), 8, 0L);
            }
        } catch (Exception e) {
        }
        pendingExtras = null;
    }

    /**
     * Reports the ad with imei set to the last user id and adAppId 10; every callback is empty, so
     * the result is not used, and thrown exceptions are only printed.
     */
    private void sendAdRequest() {
        try {
            FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.AD_ADD.getUrl()).request().param("imei", AppHelper.getLastUserId()).param("adAppId", 10).execute(new ResponseCallbacks.BaseCallback() {
                @Override
                public void onFail(Integer integer, String s) {

                }

                @Override
                public void onNetworkError() {

                }

                @Override
                public void onSuccess(String s) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Sends the homepage-shown login event deferred by the static flag, using the last stored
        // loginType.
        if (loginSuccessPending) {
            loginSuccessPending = false;
            EventReporter.reportEvent("qb_login_success_homepage_show", loginType);
        }
    }

    /**
     * Configures Bugly so each crash report carries the current account id and the app channel,
     * marks the device as not a development device, then sets upgrade checks: automatic, download
     * on Wi-Fi, a 1000 ms start delay and a 600000 ms (10 minute) polling period.
     */
    private void initCrashReport() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(asActivity());
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                map.put("kugouId", String.valueOf(UserSession.getAccountId()));
                return map;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                return null;
            }
        });
        strategy.setAppChannel(String.valueOf(AppHelper.getChannelId()));  //设置渠道
        CrashReport.setIsDevelopmentDevice(asActivity(), false);
        Bugly.init(asActivity(), CPApplication.BUGLY_APPKEY, false, strategy);
        Beta.autoCheckUpgrade = true;
        // 开启wifi下自动下载
        Beta.autoDownloadOnWifi = true;
        // 启动延时1秒
        Beta.initDelay = 1 * 1000;
        // 轮询策略
        Beta.upgradeCheckPeriod = 600 * 1000;
        // 有升级时的弹窗展示策略
        Beta.showInterruptedStrategy = true;

    }

    /**
     * Initialises the push agent, reports it, and sets the ack websocket addresses by splitting
     * the online servers URL on ";", e.g. "a;b" gives [a, b]; the copy into ArrayList makes the
     * list resizable, then the agent registers.
     */
    private void initPush() {
        FAPushAgent.get().init(getApplication(), PushManager.getInstance(), AppHelper.getPushConfig());
        EventReporter.onEvent("push_init");
        CommonServiceUtil.setAckWSAddress(new ArrayList<>(Arrays.asList(ApiEndpoints.ONLINE_SERVERS.getUrl().split(";"))));
        FAPushAgent.get().register();
    }

    public void onEventMainThread(PlaceholderEvent event) {
        if (event == null) {
            return;
        }
        // After onBackPressed the current process is killed, so nothing after this call runs.
        onBackPressed();
        //直接终止一个进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void onEventMainThread(FixLevelEvent event) {
        if (event == null) {
            return;
        }
        // Only levels above 1 open the fix dialog; level 1 or lower is ignored.
        if (event.level > 1) {
            startActivity(FixDialogActivity.createIntent(this, event.level));
        }
    }


    /**
     * Builds a tab's fragment from its MainTab class name with KEY_PAGE_INDEX set to the position;
     * FragmentPagerAdapter calls getItem only when no fragment with that position's tag exists.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {
        MainTab[] tabs = MainTab.values();

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            args.putInt("KEY_PAGE_INDEX", position);
            return Fragment.instantiate(asActivity(), tabs[position].getTabClass().getName(), args);
        }

        @Override
        public int getCount() {
            // The last MainTab value gets no page, so positions run from 0 to tabs.length - 2.
            return tabs.length - 1;
        }
    }

}
