/*
 * Sets up the app process as its Application subclass: attachBaseContext installs MultiDex, then
 * onCreate runs the debugConfig hook, publishes the instance through a static field, and calls
 * init, the animation download manager and the Tinker patch install in that order. init wires
 * helpers used in every process and, only in the main process, the IM client plus listeners that
 * turn incoming IM messages into invite dialogs or forced-logout dialogs. The static instance, the
 * activity last recorded in ActivityHolder, and canShowInvite together decide whether an invite
 * may appear. The class also logs memory-trim callbacks and caches the version code.
 */
package com.dorvatia.love;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.alibaba.security.rp.RPSDK;
import com.dorvatia.love.app.ActivityHolder;
import com.dorvatia.love.app.AppForeBackHandler;
import com.dorvatia.love.common.base.BaseNoNotificationActivity;
import com.dorvatia.love.common.base.ForegroundTracker;
import com.dorvatia.love.core.hotfix.tinker.HotFixTinkerManager;
import com.dorvatia.love.core.push.PushManager;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.VoiceManager;
import com.dorvatia.love.im.callback.UserStateListener;
import com.dorvatia.love.im.callback.TypedCommandDispatcher;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.gift.service.AnimationDownloadManager;
import com.dorvatia.love.modul.liveroom.immessage.InviteEnterGroupMsg;
import com.dorvatia.love.modul.liveroom.immessage.OutSideInviteJoinMsg;
import com.dorvatia.love.modul.mainframe.holder.ActivityRefreshEvent;
import com.dorvatia.love.modul.me.InviteJoinDialogActivity;
import com.dorvatia.love.modul.me.entity.LongValueEntity;
import com.dorvatia.love.modul.splash.util.LaunchTracker;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.ui.MobileLoginFragment;
import com.zaltatro.dorvatia.core.common.logger.FxLogConfig;
import com.zaltatro.common.AppHelper;
import com.zaltatro.common.player.fxplayer.SdkManager;
import com.zaltatro.common.utils.ProcessUtil;
import com.zaltatro.dorvatia.allinone.base.util.AppContext;
import com.zaltatro.dorvatia.allinone.base.util.NetworkUtils;
import com.zaltatro.dorvatia.allinone.base.common.util.PackageUtils;
import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushAgent;
import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushConfig;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tinker.entry.ApplicationLike;
import com.tinkerpatch.sdk.loader.TinkerPatchApplicationLike;

import de.greenrobot.event.EventBus;

import java.util.LinkedHashMap;
import java.util.Map;

public class CPApplication extends Application {

    /**
     * Passed as the app id to Bugly.init in initBugly; being public and non-final, it can be
     * reassigned before that call.
     */
    public static String BUGLY_APPKEY = "YOUR_BUGLY_APP_ID";

    private static final String TAG = "CPApplication";
    /**
     * Assigned in onCreate, so it is null during attachBaseContext and during debugConfig, and
     * getApplication returns null there.
     */
    private static CPApplication context;

    private AppForeBackHandler mAppForeBackgroundHandler;
    /**
     * Reset to false at the end of every init, so it never carries over from an earlier run of the
     * process.
     */
    public static boolean isReportMicSet;

    /**
     * A value of 0 means the version code has not been read yet; getVersionCode fills it lazily.
     */
    private static int sVersionCode;

    private ApplicationLike tinkerApplicationLike;

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before context is assigned, so an override must not rely on getApplication, which
        // still returns null at this point.
        debugConfig();

        // Must come before init, because ForegroundTracker.register(getApplication()) and the
        // listeners registered there read this static field.
        context = this;

        init();

        // Sits outside the main-process check, so it runs in every process of the app.
        AnimationDownloadManager.getInstance().init(getApplication());

        initTinker();

        MobileLoginFragment.firstPackageShow = true;

    }

    private void init() {

        // These four initialisers run in every process, before the main-process check below.
        ForegroundTracker.register(getApplication());
        AppHelper.init(this);
        AppContext.init(this);
        FxLogConfig.INSTANCE.init(this);

        // Only the main process sets up IM and its listeners, so other processes never show invite
        // dialogs or react to forced logout.
        if (ProcessUtil.isMainProcess(getApplicationContext())) {

            // IM is initialised first because handleInviteJoin and handleLogout register their
            // listeners on this same IMManager instance.
            IMManager.getInstance().init(this, 1400255538);

            // Assigned only in the main process, so in any other process this field stays null.
            mAppForeBackgroundHandler = new AppForeBackHandler();
            registerActivityLifecycleCallbacks(mAppForeBackgroundHandler);

            handleInviteJoin();
            handleLogout();

        }

        // Registered in every process; only onActivityResumed does any work, and canShowInvite
        // later reads what it stores.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // Each resume overwrites the held activity, so the holder keeps the most recently
                // resumed one even after it is paused or destroyed.
                ActivityHolder.getInstance().setActivity(activity);
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });
        isReportMicSet = false;

    }

    private void initTinker() {
        // Whatever ApplicationLike the TinkerPatch SDK returns is handed straight to installPatch.
        tinkerApplicationLike = TinkerPatchApplicationLike.getTinkerPatchApplicationLike();
        HotFixTinkerManager.installPatch(tinkerApplicationLike);
    }

    private void initRPSDK() {
        // Catching Throwable means errors as well as exceptions, for example a missing native
        // library, leave AppHelper.enabled false instead of crashing.
        try {
            RPSDK.initialize(getApplication());
            AppHelper.enabled = true;
        } catch (Throwable e) {
            AppHelper.enabled = false;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here makes classes in secondary dex files loadable before onCreate,
        // which touches many of them.
        MultiDex.install(base);
    }

    public static CPApplication getApplication() {
        return context;
    }

    /**
     * Empty hook that subclasses can override; it is the first step of onCreate.
     */
    protected void debugConfig() {
    }

    private void handleInviteJoin() {
        // Accepts an invite only after passing in turn canShowInvite and the invitesBlocked flag,
        // a match between the guest id and the current account, and a positive room id.
        TypedCommandDispatcher<OutSideInviteJoinMsg> inviteJoinDispatcher = new TypedCommandDispatcher<OutSideInviteJoinMsg>(OutSideInviteJoinMsg.class) {
            @Override
            public void onContent(OutSideInviteJoinMsg content) {
                if (!canShowInvite() || InviteJoinDialogActivity.invitesBlocked) {
                    return;
                }
                //判断受邀人
                if (content.getGuestKugouId() != UserSession.getAccountId()) {
                    return;
                }
                // Room ids of zero or below are ignored, so only a positive id reaches
                // InviteJoinDialogActivity.openInviteRoomIds and the dialog.
                if (content.getRoomId() <= 0) {
                    return;
                }
                // For a room already in InviteJoinDialogActivity.openInviteRoomIds, a LongValueEntity is
                // posted first; the dialog is still opened afterwards either way.
                if (InviteJoinDialogActivity.openInviteRoomIds.contains(content.getRoomId())) {
                    EventBus.getDefault().post(new LongValueEntity(content.getRoomId()));
                }
                InviteJoinDialogActivity.openInviteRoomIds.add(content.getRoomId());
                // The static context is used here, so the dialog is launched from the application
                // rather than from an activity.
                ActivityNavigator.openInviteJoinDialog(context, content, content.getRoomId());
            }
        };
        // The dispatcher receives only IM messages registered under 1007.
        IMManager.getInstance().addMessageListener(1007, inviteJoinDispatcher);

        TypedCommandDispatcher<InviteEnterGroupMsg> inviteEnterGroupTypedCommandDispatcher = new TypedCommandDispatcher<InviteEnterGroupMsg>(InviteEnterGroupMsg.class) {

            @Override
            public void onContent(InviteEnterGroupMsg content) {
                if (!canShowInvite()) {
                    return;
                }
                // A null message, a kugouId of zero or below, or a group id that is null or empty
                // (TextUtils.isEmpty treats both alike) drops the group invite silently.
                if (content == null || content.kugouId <= 0 || content.groupInfoVO == null || TextUtils.isEmpty(content.groupInfoVO.groupId)) {
                    return;
                }

                ActivityNavigator.openInviteAddGroupDialog(context, content);
            }
        };
        IMManager.getInstance().addMessageListener(4001, inviteEnterGroupTypedCommandDispatcher);
    }

    /**
     * Returns false as soon as one check fails: the app is in the background, the last resumed
     * activity is a BaseNoNotificationActivity, voice is active or playing, or
     * RoomState.resolveRole returns anything other than 0; only when all four pass does an invite
     * appear.
     */
    private boolean canShowInvite() {
        if (!LaunchTracker.isAppInForeground(context)) {
            return false;
        }
        if (ActivityHolder.getInstance().getActivity() instanceof BaseNoNotificationActivity) {
            FxLogger.debug(TAG, "当前显示的activity不能弹窗");
            return false;
        }
        if (VoiceManager.getInstance().isActive() || VoiceManager.getInstance().isPlaying()) {
            return false;
        }
        if (RoomState.resolveRole() != 0) {
            return false;
        }
        return true;
    }

    private void handleLogout() {
        // Both callbacks take the same three steps in the same order (post a refresh event, log
        // the user out, then open the dialog) and differ only in the message string.
        UserStateListener listener = new UserStateListener() {
            @Override
            public void onForceOffline() {
                EventBus.getDefault().post(new ActivityRefreshEvent());
                AppHelper.logoutUser(AppHelper.getApplication());
                ActivityNavigator.openLogoutDialog(context, "",
                        getString(R.string.fx_main_logout_tip), 1, 0);
            }

            @Override
            public void onUserSigExpired() {
                EventBus.getDefault().post(new ActivityRefreshEvent());
                AppHelper.logoutUser(AppHelper.getApplication());
                ActivityNavigator.openLogoutDialog(context, "",
                        getString(R.string.fx_main_login_fail_tip), 1, 0);
            }
        };
        IMManager.getInstance().setUserStateListener(listener);
    }

    private void initBugly() {
        // Each crash report gets the current account id through the first callback; the second
        // returns null, so no extra binary data is attached.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplication());
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                          String errorMessage, String errorStack) {
                // 崩溃时附带当前用户的 kugouId
                LinkedHashMap<String, String> extras = new LinkedHashMap<>();
                extras.put("kugouId", String.valueOf(UserSession.getAccountId()));
                return extras;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType,
                                                           String errorMessage, String errorStack) {
                return null;
            }
        });
        strategy.setAppChannel(String.valueOf(AppHelper.getChannel()));
        CrashReport.setIsDevelopmentDevice(getApplication(), false);
        Bugly.init(getApplicationContext(), BUGLY_APPKEY, false, strategy);
        Beta.autoCheckUpgrade = true;
        Beta.autoDownloadOnWifi = true;
        // The upgrade check waits 1000 ms after start-up and then repeats every 600000 ms, which
        // is 10 minutes.
        Beta.initDelay = 1000L;
        Beta.upgradeCheckPeriod = 600000L;
        Beta.showInterruptedStrategy = true;
    }

    public static boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkConnected();
    }

    public static int getVersionCode() {
        // The second check inside the lock stops racing threads from reading the package twice; if
        // PackageUtils returns 0, the read is repeated on every call.
        if (sVersionCode == 0) {
            synchronized (CPApplication.class) {
                if (sVersionCode == 0) {
                    // Needs getApplication to be non-null, so this only works once onCreate has
                    // assigned context.
                    sVersionCode = PackageUtils.getVersionCode(getApplication());
                }
            }
        }
        return sVersionCode;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Every level is logged; only TRIM_MEMORY_UI_HIDDEN also calls
        // LaunchTracker.scheduleExitCheck, and any unlisted level is logged with its raw number.
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                FxLogger.verbose(TAG, "-->onTrimMemory:TRIM_MEMORY_RUNNING_MODERATE");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                FxLogger.verbose(TAG, "-->onTrimMemory:TRIM_MEMORY_RUNNING_LOW");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                FxLogger.verbose(TAG, "-->onTrimMemory:TRIM_MEMORY_RUNNING_CRITICAL");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                FxLogger.verbose(TAG, "-->onTrimMemory:TRIM_MEMORY_UI_HIDDEN");
                LaunchTracker.scheduleExitCheck();
                break;
            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                FxLogger.verbose(TAG, "-->onTrimMemory:TRIM_MEMORY_BACKGROUND");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                FxLogger.verbose(TAG, "-->onTrimMemory:TRIM_MEMORY_MODERATE");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                FxLogger.verbose(TAG, "-->onTrimMemory:TRIM_MEMORY_COMPLETE");
                break;
            default:
                FxLogger.verbose(TAG, "-->onTrimMemory:" + level);
                break;
        }
    }

    private void initPush() {
        // The builder collects one id and key pair per push channel, and build produces the config
        // that the agent's init consumes.
        FAPushConfig config = new FAPushConfig.Builder()
                .kugou("YOUR_KUGOU_PUSH_APP_ID", "YOUR_KUGOU_PUSH_APP_KEY")
                .oppo("YOUR_OPPO_PUSH_APP_ID", "YOUR_OPPO_PUSH_APP_KEY")
                .vivo("YOUR_VIVO_PUSH_APP_ID", "YOUR_VIVO_PUSH_APP_KEY")
                .hw("YOUR_HW_PUSH_APP_ID", "YOUR_HW_PUSH_APP_KEY")
                .mi("YOUR_MI_PUSH_APP_ID", "YOUR_MI_PUSH_APP_KEY")
                .build();
        // init receives the config and PushManager and must come before register, which is called
        // next on the same agent.
        FAPushAgent.get().init(getApplication(), PushManager.getInstance(), config);
        FAPushAgent.get().register();
    }

    private void initPlayer() {
        SdkManager.init(this, true);
    }
}
