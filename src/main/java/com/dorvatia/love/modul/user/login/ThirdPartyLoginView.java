/*
 * Offers three ways to log in (another phone, a third-party login step and account login), each
 * refused with a toast until a VisibilityEvent has set policyAccepted. The third-party path runs
 * startLogin, which shows a loading dialog and starts a LoginStep from loginManager. The outcome
 * comes back as a UserInfoEvent, and type 1 leads to performThirdPartyLogin. That method moves the
 * shared LoginStateHolder to 1 while running, then 2 on success or 3 on failure, and posts a
 * CodeEvent at each change. State 1 blocks new starts and incoming auth results. A ClearEvent
 * starts step 0 through the same startLogin.
 */
package com.dorvatia.love.modul.user.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.dorvatia.love.R;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.common.loading.LoadingDialogBuilder;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.liveroom.events.BasePresenter;
import com.dorvatia.love.modul.user.event.ClearEvent;
import com.dorvatia.love.modul.user.event.CodeEvent;
import com.dorvatia.love.modul.user.event.UserInfoEvent;
import com.dorvatia.love.modul.user.event.VisibilityEvent;
import com.dorvatia.love.modul.user.entity.LoginState;
import com.dorvatia.love.modul.user.step.LoginStep;
import com.dorvatia.love.modul.user.step.LoginStepHost;
import com.dorvatia.love.modul.user.login2.LoginListener;
import com.dorvatia.love.modul.user.session.LoginStateHolder;
import com.dorvatia.love.modul.user.session.UserSession;
import com.dorvatia.love.modul.user.ui.PhoneFastLoginActivity;
import com.zaltatro.common.AppHelper;

import de.greenrobot.event.EventBus;

public class ThirdPartyLoginView extends BasePresenter implements View.OnClickListener {

    private Dialog loadingDialog;
    private View rootView;
    /**
     * Shared state: 1 blocks startLogin, UserInfoEvent handling and performThirdPartyLogin; 2 and
     * 3 allow a new attempt.
     */
    private LoginStateHolder loginState;
    private LoginStepHost loginManager;
    /**
     * Starts false and is changed only by VisibilityEvent; every login button checks it.
     */
    private boolean policyAccepted = false;

    public ThirdPartyLoginView(Activity activity, LoginStateHolder loginState) {
        super(activity);
        this.loginState = loginState;
    }

    @Override
    public void attachView(View stub) {
        super.attachView(stub);
        rootView = stub;
        if (stub instanceof ViewStub) {
            rootView = ((ViewStub) stub).inflate();
        }
        setupClickListeners(rootView);
    }

    public void setRootVisibility(int visibility) {
        if (rootView != null) {
            rootView.setVisibility(visibility);
        }
    }

    /**
     * Forwards results so the running step can receive them; ignored when setup created no
     * loginManager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (loginManager != null) {
            loginManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void pause() {
        super.pause();
        dismissLoadingDialog();
    }

    @Override
    public void resume() {
        super.resume();
        // A loading dialog still up on return is cancelled so it does not stay stuck on screen.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
    }

    private boolean isLoginInProgress() {
        return loginState != null && loginState.getState() == 1;
    }

    private void setupClickListeners(View rootView) {
        // With a null loginManager no click listener is attached, and onClick and ClearEvent
        // handling also return early.
        loginManager = AppHelper.createUserView(getActivity());
        if (loginManager == null) {
            return;
        }
        rootView.findViewById(R.id.cp_login_other_phone_item_layout).setOnClickListener(this);
        rootView.findViewById(R.id.btn_login_QQ_item_layout).setOnClickListener(this);
        rootView.findViewById(R.id.btn_login_account_item_layout).setOnClickListener(this);
    }

    public void startLogin(LoginStep step) {
        // Ignored while a login runs; otherwise the keyboard is hidden and the loading dialog
        // shown before the step starts.
        if (isLoginInProgress()) {
            return;
        }
        SystemUtils.hideSoftInput(getActivity());
        showLoadingDialog();
        step.start();
    }

    private void showLoadingDialog() {
        // Skipped when one is already showing, so repeated starts do not stack dialogs.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        loadingDialog = new LoadingDialogBuilder(getContext(), 0)
                .setMessage("正在请求授权...").setCancelable(true).setShowProgress(true).show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
    }

    /**
     * Event bus callback on the main thread; type 0 shows the cancel text, type 1 goes on to
     * login, any other type shows event.data or the generic failure text.
     */
    public void onEventMainThread(UserInfoEvent event) {
        if (event == null) return;
        if (isUnavailable()) return;
        // Results arriving while a login runs are dropped so a second login is not started.
        if (isLoginInProgress()) return;

        dismissLoadingDialog();
        if (event.type == 0) {
            showToast(getContext().getString(R.string.fx_thirdlogin_auth_cancel));
        } else if (event.type == 1) {
            showToast("授权成功，正在登录...");
            performThirdPartyLogin(event.userId, event.nickname, event.avatar, event.signature);
        } else if (!TextUtils.isEmpty(event.data)) {
            showToast(event.data);
        } else {
            showToast(getContext().getString(R.string.fx_thirdlogin_auth_fail));
        }
    }

    public void performThirdPartyLogin(int userId, String nickname, String avatar, String signature) {
        if (isLoginInProgress()) return;

        // State 1 is set before the request so the guards block repeat calls until a callback sets
        // 2 or 3.
        loginState.setState(1);
        SystemUtils.hideSoftInput(getActivity());
        EventBus.getDefault().post(new CodeEvent(loginState.getState()));

        UserSession.loginOpenPlatform(getContext(), userId, nickname, avatar, signature, false, new LoginListener() {
            @Override
            public void onSuccess(LoginState loginState) {
                ThirdPartyLoginView.this.loginState.setState(2);
                EventBus.getDefault().post(new CodeEvent(ThirdPartyLoginView.this.loginState.getState()));
                // The success toast is posted 300 ms later with the application context, so it can
                // still show after finish() below closes the activity.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort(AppHelper.getApplication(),
                                getContext().getText(R.string.fx_login_success).toString());
                    }
                }, 300L);
                if (!isUnavailable()) {
                    getActivity().finish();
                }
            }

            @Override
            public void onError(int errorCode, String response, String extra) {
                // Both onError and onFinish set state 3, which lifts the in-progress guard so the
                // user can retry.
                loginState.setState(3);
                String error = TextUtils.isEmpty(response)
                        ? getContext().getString(R.string.fx_login_failture, errorCode)
                        : response;
                showErrorToast(error);
                EventBus.getDefault().post(new CodeEvent(loginState.getState()));
            }

            @Override
            public void onFinish() {
                loginState.setState(3);
                showToast(getContext().getString(R.string.fa_common_user_modul_no_network));
                EventBus.getDefault().post(new CodeEvent(loginState.getState()));
            }
        });
    }

    private void showToast(String message) {
        // Any exception from showing the toast is swallowed so a toast failure cannot break the
        // calling callback.
        try {
            ToastUtils.showShort(getActivity(), message);
        } catch (Exception e) {
        }
    }

    private void showErrorToast(String message) {
        try {
            ToastUtils.showLong(getActivity(), message);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Throttled clicks and a missing loginManager both end here.
        if (!ClickThrottle.acceptClick1s() || loginManager == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_login_QQ_item_layout:
                if (policyAccepted) {
                    // The chosen login type is saved before the step at index 1 starts.
                    SharedPrefs.writeSharedDataDefault("login_type", "3");
                    startLogin(loginManager.getSteps().get(1));
                    EventReporter.reportEvent("qb_chooselogway_page_click", "3");
                } else {
                    ToastUtils.showShort(R.string.cp_login_policy_select_tips);
                }
                break;
            case R.id.btn_login_account_item_layout:
                if (policyAccepted) {
                    SharedPrefs.writeSharedDataDefault("login_type", "5");
                    // Account login is handed to AppHelper rather than a LoginStep.
                    AppHelper.startAccountLogin(getContext());
                    EventReporter.reportEvent("qb_chooselogway_page_click", "5");
                } else {
                    ToastUtils.showShort(R.string.cp_login_policy_select_tips);
                }
                break;
            case R.id.cp_login_other_phone_item_layout:
                if (policyAccepted) {
                    SharedPrefs.writeSharedDataDefault("login_type", "1");
                    EventReporter.reportEvent("qb_chooselogway_page_click", "1");
                    EventReporter.onEvent("qb_login_mobile_click");
                    // The phone option opens PhoneFastLoginActivity instead of logging in here.
                    PhoneFastLoginActivity.start(getActivity());
                } else {
                    ToastUtils.showShort(R.string.cp_login_policy_select_tips);
                }
                break;
        }
    }

    public void onEventMainThread(VisibilityEvent event) {
        if (event != null) {
            policyAccepted = event.visible;
        }
    }

    public void onEventMainThread(ClearEvent event) {
        if (loginManager == null) {
            return;
        }
        // Starts the step at index 0 through startLogin, so the same in-progress guard and loading
        // dialog apply.
        startLogin(loginManager.getSteps().get(0));
    }

    @Override
    protected boolean needsEventBus() {
        return true;
    }
}
