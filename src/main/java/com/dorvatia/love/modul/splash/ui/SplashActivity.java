/*
 * Launch screen that decides how startup goes. Redirect URIs for Alipay and quick login are
 * handled first and end the activity. When the app already has a task, a view, launcher or push
 * intent is dispatched to the notification handlers without showing the splash. Otherwise a
 * pending agreement dialog and the storage and phone permission checks lead to enterApp. enterApp
 * restores the session, starts tracking, hot-fix and SDK setup, and schedules the switch to
 * MainFrameActivity one second later. readyToProceed links the permission callbacks to onResume,
 * which re-checks permissions after the user returns from a system prompt.
 */
package com.dorvatia.love.modul.splash.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.security.rp.RPSDK;
import com.dorvatia.love.MainFrameActivity;
import com.dorvatia.love.common.base.BaseActivity;
import com.dorvatia.love.core.hotfix.HotFixPrefs;
import com.dorvatia.love.core.hotfix.tinker.HotFixTinkerManager;
import com.dorvatia.love.core.stats.UmengTracker;
import com.dorvatia.love.modul.splash.util.AgreementHelper;
import com.dorvatia.love.modul.splash.util.LaunchTracker;
import com.dorvatia.love.modul.splash.util.PermissionDialogHelper;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.push.service.MessageDispatcher;

import java.lang.ref.WeakReference;

public class SplashActivity extends BaseActivity {


    /**
     * A static Handler holding a WeakReference, so a pending delayed jump does not keep a
     * destroyed activity reachable.
     */
    private final Handler handler = new SplashHandler(this);
    /**
     * Stays false until a permission request has been shown or denied; before that, onResume does
     * nothing, so the first resume does not trigger the fallback dialog.
     */
    private boolean readyToProceed;
    private boolean redirected;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs first; the handlers have already called finish() when they return true, so nothing
        // else in onCreate may run.
        if (handleRedirectIntents()) {
            redirected = true;
            return;
        }

        // Handle intents from external sources (deep links, push notifications, etc.)
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();

            if (TextUtils.equals(action, Intent.ACTION_VIEW)
                    || (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && TextUtils.equals(action, Intent.ACTION_MAIN))
                    || ("com.dorvatia.love.push.VIEW".equals(action) && intent.getExtras() != null)) {
                handleExternalIntent(intent);
                finish();
                return;
            }
        }

        // Agreement and permission flow
        if (AgreementHelper.isAgreementUpdatePending()) {
            AgreementHelper.showAgreementDialog(this, new AgreementHelper.AgreementCallback() {
                @Override
                public void onAgree() {
                    // Same decision as the branch taken when no agreement update is pending.
                    if (PermissionDialogHelper.hasStoragePhonePermissions(asActivity())) {
                        enterApp();
                    } else {
                        checkPrivacyPolicy();
                    }
                }

                @Override
                public void onDisagree() {
                    // Refusing does not call enterApp, so startup stops here unless the welcome
                    // dialog moves it on.
                    AgreementHelper.showWelcomeDialog(asActivity());
                }
            });
        } else if (PermissionDialogHelper.hasStoragePhonePermissions(asActivity())) {
            enterApp();
        } else {
            checkPrivacyPolicy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return from a system permission screen, this path re-checks the permissions once
        // readyToProceed is set.
        proceedIfReady();
    }

    private void checkPrivacyPolicy() {
        PermissionDialogHelper.requestStoragePermission(this, new PermissionDialogHelper.PermissionCallback() {
            @Override
            public void onRequest() {
                // Only marks readiness; the next onResume, after the system prompt closes, decides
                // whether to enter.
                readyToProceed = true;
            }

            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied() {
                // A denial enters the app straight away through proceedIfReady without waiting for
                // a resume.
                readyToProceed = true;
                proceedIfReady();
            }
        });
    }

    private void proceedIfReady() {
        if (readyToProceed) {
            // If permissions are still missing, a second dialog is shown, and denying that one
            // still enters the app, so startup goes ahead without the permissions.
            if (PermissionDialogHelper.hasStoragePhonePermissions(this)) {
                enterApp();
            } else {
                PermissionDialogHelper.showStoragePermissionDialog(this, new PermissionDialogHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {

                    }

                    @Override
                    public void onDenied() {
                        enterApp();
                    }
                });
            }
        }
    }

    private void enterApp() {

        // Scheduled before the setup calls, which run on the main thread, so the jump is handled
        // only after they return, at 1000 ms or later.
        delayJump(1000);

        UserSession.restore();

        LaunchTracker.recordAppStart(this);

        initRpSdk();

        UmengTracker.init(getApplication());

        HotFixPrefs.getInstance().startHotFixService(SplashActivity.this.asActivity());

        HotFixTinkerManager.upgradePatchIfNeeded(SplashActivity.this.asActivity());
    }


    private void delayJump(long delayTime) {
        handler.sendEmptyMessageDelayed(1, delayTime);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (redirected) {

        }
    }


    private static class SplashHandler extends Handler {

        private WeakReference<SplashActivity> activityRef;

        public SplashHandler(SplashActivity activity) {
            activityRef = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int what = msg.what;
            SplashActivity activity = activityRef.get();
            // A message arriving after the activity is gone or finishing is dropped, so at most
            // one MainFrameActivity launch comes from one splash instance.
            if (activity != null && !activity.isFinishing()) {
                if (what == 1) {
                    finishSplash(activity);
                }
            }

        }

        private void finishSplash(SplashActivity activity) {

            // enterApp can run on more than one resume, each time queueing a jump, so any
            // remaining jump messages are removed before launching.
            removeMessages(1);

            launchMainFrame(activity);

            activity.finish();
        }

        private void launchMainFrame(SplashActivity activity) {
            Intent intent = null;
            // An extra_datas bundle on the launch intent is passed on under the home-page action;
            // without one, a plain intent for the main screen is used.
            Bundle bundle = activity.getIntent().getBundleExtra("extra_datas");
            intent = new Intent(activity, MainFrameActivity.class);
            if (bundle != null) {
                intent.setAction("com.zaltatro.dorvatia.ACTION_HOME_PAGE");
                intent.putExtra("extra_datas", bundle);
            }

            // CLEAR_TOP removes any activities above an existing MainFrameActivity in the task
            // instead of stacking a new copy over them.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivity(intent);
            // The launch intent is dispatched after the main screen starts; for a plain launcher
            // intent neither branch in handleExternalIntent matches and nothing more happens.
            activity.handleExternalIntent(activity.getIntent());
        }
    }

    /**
     * Alipay is checked before quick login; the first handler that returns true has already
     * finished the activity.
     */
    private boolean handleRedirectIntents() {
        // Alipay redirection
        if (new AlipayStartHandler(this).handleAlipayIntent(getIntent())) {
            return true;
        }
        // Quick login redirection
        if (new QuickLoginIntentHandler(this).handleQuickLoginIntent(getIntent())) {
            return true;
        }

        return false;
    }

    /**
     * A push VIEW action goes to the OP handler, and a VIEW intent whose URI starts with the
     * notify_detail prefix goes to the HW handler; anything else returns false. Callers ignore the
     * result.
     */
    private boolean handleExternalIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.dorvatia.love.push.VIEW".equals(action)) {
                MessageDispatcher.onOPNotificationMessageClicked(SplashActivity.this, intent);
                return true;
            } else if (!TextUtils.isEmpty(action) && Intent.ACTION_VIEW.equals(action) && intent.getData() != null
                    && intent.getData().toString().startsWith("qianban://com.dorvatia.love/notify_detail")) {
                MessageDispatcher.onHWNotificationMessageClicked(SplashActivity.this, intent);
                return true;
            }
        }
        return false;
    }

    private void initRpSdk(){
        // Catching Throwable also covers linkage errors from the SDK, and AppHelper.enabled
        // records whether initialisation succeeded.
        try{
            RPSDK.initialize(getApplication());
            AppHelper.enabled  = true;

        }catch (Throwable err){
            AppHelper.enabled = false;
        }

    }


}
