/*
 * Runs a phone-plus-SMS-code screen that either logs the user in or binds or verifies a phone
 * number, depending on the captchaType intent extra. Typing enables the buttons once the phone has
 * 11 characters and the code has 6. The get-code click calls requestSmsCode, which starts a
 * 30-second countdown on success or opens a LoadingHelper captcha on some errors; the captcha's
 * onConfirm then resends with a ticket and randstr. The login click goes to bindMobile or
 * loginWithCode according to bindMode, which only requestSmsCode sets, so the branch depends on a
 * code having been requested first. loginWithCode can continue through CountdownHandler's
 * MSG_REGISTER into registerWithCode.
 */
package com.dorvatia.love.modul.user.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.common.loading.LoadingDialogBuilder;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.widget.FXInputEditText;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.auth.SmsApi;
import com.dorvatia.love.modul.user.auth.VerifyCodeProtocol;
import com.dorvatia.love.modul.user.entity.KgMultiAccountEntity;
import com.dorvatia.love.modul.user.entity.LoginState;
import com.dorvatia.love.modul.user.event.SwitchEvent;
import com.dorvatia.love.modul.user.login.MultiAccountDialogHelper;
import com.dorvatia.love.modul.user.login2.LoginListener;
import com.dorvatia.love.modul.user.session.LoadingHelper;
import com.dorvatia.love.modul.user.session.PhoneNumberChecker;
import com.dorvatia.love.modul.utils.JsonUtils;
import com.zaltatro.common.AppHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FastLoginActivity extends AbsLoginActivity implements View.OnClickListener, LoadingHelper.LoadingListener {

    /**
     * what values handled by CountdownHandler.handleMessage; a value with no case there falls to
     * its default and does nothing.
     */
    private static final int MSG_COUNTDOWN = 1;
    private static final int MSG_REGISTER = 2;
    private static final int MSG_LOGIN_FAIL = 3;

    private FXInputEditText phoneInput;
    private FXInputEditText codeInput;
    private TextView getCodeButton;
    private Button loginButton;
    /**
     * Seconds left before the code can be requested again; startCountdown resets it to 30 and each
     * MSG_COUNTDOWN tick lowers it by one.
     */
    private int countdownSeconds = 30;
    private PhoneNumberChecker phoneChecker;
    private LoadingHelper captchaVerifier;
    /**
     * Holds the progress dialog from registerWithCode so onDestroy can dismiss it if it is still
     * showing.
     */
    private Dialog registerDialog;
    /**
     * The button text after initViews has applied the mode's label; enableInputs puts it back
     * after showLoading has replaced it with "登录中...".
     */
    private CharSequence loginLabel;
    private CountdownHandler countdownHandler;
    private SmsApi smsSender;
    private PopupWindow loadingPopup;
    private RelativeLayout fastLoginLayout;
    public boolean fromThirdParty = false; // 第三方登录入口跳转进来
    /**
     * Read from EXTRA_CAPTCHA_TYPE with 3 as the default; by the comments in initViews, 1 and 6
     * mean phone verification, 2, 4 and 5 mean binding, and 3 is login.
     */
    public int captchaType; // 标识从那个地方跳转过来

    private MultiAccountDialogHelper multiAccountDialog;
    /**
     * One buffer reused for every countdown label, cleared before each tick.
     */
    private StringBuilder countdownText;
    private String loginType = "1"; // 登录类型
    /**
     * Set only by a successful code send whose businessId is 5; when true, loginWithCode logs in
     * by token without checking the code first.
     */
    private boolean skipCaptcha = false; // 是否直接用验证码登录
    /**
     * Recomputed on every requestSmsCode; onClick reads it, so before any code request it stays
     * false and the login button takes the login path.
     */
    private boolean bindMode = false; // 绑定模式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx_fastlogin_activity);
        setTopBarTitle("手机号一键登录");
        // Used by onClick to validate the number before any SMS is sent.
        phoneChecker = new PhoneNumberChecker(this);

        //获取入口intent，查询是否是第三方主动打开此页面
        Intent intent = getIntent();
        if (intent != null) {
            if ("THIRD_PARTY_PAGE_SOURCE".equals(intent.getStringExtra("SOURCE"))) {
                fromThirdParty = true;
            }
            // 获取要跳转的页面类型，是登录还是绑定手机，还是手机号验证
            captchaType = intent.getIntExtra("EXTRA_CAPTCHA_TYPE", 3);
        }
        // Must run after captchaType is read, because the switch inside initViews picks the title
        // and button label from it.
        initViews();

        if (captchaType == 3) {
            EventReporter.onEvent("qb_input_telephone_page_show");
        } else {
            EventReporter.onEvent("qb_bindingtelephone_page_show");
        }


        // Defaults to "1"; used only as the parameter of the bind get-code event in onClick.
        loginType = (String) SharedPrefs.readSharedData(getApplicationContext(), "login_type", "1");


    }

    private void initViews() {
        fastLoginLayout = (RelativeLayout) findViewById(R.id.fx_fastlogin_layout);
        fastLoginLayout.setOnClickListener(this);
        // Created before any send, because startCountdown and the code-check callback both post to
        // it.
        countdownHandler = new CountdownHandler(this);
        countdownText = new StringBuilder();

        phoneInput = (FXInputEditText) findViewById(R.id.kg_fastlogin_phonenumber);
        phoneInput.getEditText().requestFocus();
        phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

        codeInput = (FXInputEditText) findViewById(R.id.kg_fastlogin_code);
        codeInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

        getCodeButton = (TextView) findViewWithClick(R.id.get_code_btn, this);
        // Stays disabled until the phone field holds 11 characters.
        getCodeButton.setEnabled(false);

        loginButton = (Button) findViewWithClick(R.id.fx_btn_fastlogin_login, this);
        loginButton.setEnabled(false);

        //输入框内容改变的监听
        phoneInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // Only the length is checked here; with 11 characters get-code is enabled, but
                // login also needs a 6-character code through isInputValid, so a full phone number
                // with a 4-digit code leaves login disabled.
                if (text.length() == 11) {
                    setGetCodeEnabled(true);
                    loginButton.setEnabled(isInputValid());//当验证码已输入时则进行按钮状态的更改
                    phoneInput.getEditText().setCursorVisible(false);
                } else {
                    setGetCodeEnabled(false);
                    loginButton.setEnabled(false);
                    phoneInput.getEditText().setCursorVisible(true);
                }
            }
        });
        codeInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                //监听验证码是否已输入,若已经输入,则判断手机号是否已输入
                if (text.length() == 6) {
                    // Re-checks the phone too, since a 6-digit code alone must not enable login.
                    loginButton.setEnabled(isInputValid());
                    codeInput.getEditText().setCursorVisible(false);
                } else {
                    loginButton.setEnabled(false);
                    codeInput.getEditText().setCursorVisible(true);
                }
            }
        });

        // 初始化界面
        switch (captchaType) {
            case 1:
            case 6:
                // 手机验证
                setTopBarTitle("手机认证");
                loginButton.setText("下一步");
                break;
            case 2:
            case 4:
            case 5:
                // 绑定手机
                setTopBarTitle("绑定手机");
                loginButton.setText("确定");
                setTopLeftImageResource(0);
                setSlidingEnabled(false);
                getTopBar().getTopLeftImage().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 不允许用户点击返回按钮
                    }
                });
                break;
            default:
                break;
        }
        // Read after the switch so the saved label is the mode-specific one.
        loginLabel = loginButton.getText();
    }

    /**
     * 获取验证码
     */
    private void requestSmsCode(String phone, String ticket, String randstr) {
        // A new SmsApi per request; loginWithCode reuses this instance for the code check.
        smsSender = new SmsApi(this);

        // Example: captchaType 3 makes bindMode false and smsType 5, while captchaType 2 gives
        // bindMode true and smsType 2.
        bindMode = captchaType == 1  // 发送短信校验码
                || captchaType == 2
                || captchaType == 4
                || captchaType == 5
                || captchaType == 6
                ? true : false;
        int smsType = bindMode ? 2 : 5;
        smsSender.sendSmsCode(phone, smsType, ticket, randstr, new SmsApi.SendCallback() {

            @Override
            public void onSuccess(int count, int businessId) {
                // The callback can arrive after the activity is finishing, so it returns early
                // without touching any view.
                if (isActivityGone()) {
                    return;
                }
                dismissLoadingToast();

                // A captcha dialog left open from an earlier failed send closes once a send
                // succeeds.
                if (captchaVerifier != null) {
                    captchaVerifier.dismiss();
                }

                // A later send can reset this to false if its businessId is anything other than 5.
                skipCaptcha = businessId == 5;
                startCountdown();
            }

            @Override
            public void onFailure(int error, String msg) {
                if (isActivityGone()) {
                    return;
                }
                // Error 30709 opens the captcha without a toast, while 20020 and 20021 show the
                // server message and open the captcha; all other errors only show the toast.
                if (error != 30709) {
                    ToastUtils.showShort(msg);
                }
                // 调用失败，需要填写图形验证码
                if (error == 30709 || error == 20021 || error == 20020) {
                    showCaptcha();
                }
                // Hides the popup that onConfirm showed over the captcha dialog.
                dismissLoadingToast();
            }

            @Override
            public void onNotLoggedIn() {
                if (isActivityGone()) {
                    return;
                }
                dismissLoadingToast();
                ToastUtils.showShort(asActivity().getResources().getString(R.string.fx_fastlogin_no_network));

            }
        });
    }

    /**
     * 判断登录的onClickEvent
     */
    private void loginWithCode(long accountId) {
        // showLoading disables the phone field and the button; each callback path below calls
        // enableInputs to restore them.
        showLoading();
        loginButton.setEnabled(false);
        // Token login sends phone and code together. The other branch first checks the code with
        // submitSmsCode and only then logs in through registerWithCode.
        if (skipCaptcha || ApiEndpoints.SETTING_B == 1) {
            com.dorvatia.love.modul.user.session.UserSession.loginByToken(asActivity(), phoneInput.getEditText().getText().toString().trim(), codeInput.getEditText().getText().toString().trim(), false,
                    accountId, new LoginListener() {
                        @Override
                        public void onSuccess(LoginState loginState) {
                            if (isDestroyedOrFinishing()) {
                                return;
                            }
                            enableInputs();

                            if (asActivity() != null && !asActivity().isFinishing()) {
                                finish();
                            }
                        }

                        @Override
                        public void onError(int errCode, String errMsg, String multiAccounts) {
                            if (isDestroyedOrFinishing()) {
                                return;
                            }
                            enableInputs();
                            // This code carries the account list in the third argument, and
                            // handleMultiAccounts turns it into a picker instead of a toast.
                            if (errCode == 34175) {
                                handleMultiAccounts(multiAccounts);
                            } else {
                                // With an empty errMsg, the fallback string is formatted with
                                // errCode.
                                ToastUtils.showShort(TextUtils.isEmpty(errMsg) ? getString(R.string.fx_login_failture, errCode) : errMsg);
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (isDestroyedOrFinishing()) {
                                return;
                            }
                            enableInputs();
                            ToastUtils.showShort(R.string.fx_fastlogin_no_network);
                        }
                    });
        } else {
            // Null when no code was requested from this activity instance, for example after the
            // activity was recreated.
            if (smsSender == null) {
                smsSender = new SmsApi(this);
            }
            smsSender.submitSmsCode(phoneInput.getEditText().getText().toString().trim(),
                    1,
                    codeInput.getEditText().getText().toString().trim(),
                    new SmsApi.SmsCallback() {

                        @Override
                        public void onSuccess() {
                            // Login goes on through the handler as MSG_REGISTER, so registerWithCode runs
                            // on the handler's looper and is dropped once the activity is
                            // finishing. The code travels in msg.obj, read at the moment the check
                            // succeeds.
                            Message msg = Message.obtain();
                            // Read when the check succeeds, so an edit made during the request
                            // would be the code used for login.
                            msg.obj = codeInput.getEditText().getText().toString().trim();
                            msg.what = MSG_REGISTER;
                            countdownHandler.sendMessage(msg);
                        }

                        @Override
                        public void onFailure(String error) {
                            enableInputs();
                            countdownHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
                            if (!TextUtils.isEmpty(error)) {
                                ToastUtils.showShort(error);
                            } else {
                                ToastUtils.showShort(R.string.fx_fastlogin_mobile_code_fault);
                            }
                        }

                        @Override
                        public void onNotLoggedIn() {
                            enableInputs();
                            ToastUtils.showShort(R.string.fx_fastlogin_no_network);
                        }
                    });
        }
    }


    /**
     * 绑定手机
     */
    private void bindMobile() {
        // Sends the current account id, an empty user name and the trimmed phone and code; the
        // verification and binding types both use this one request.
        showLoading();
        loginButton.setEnabled(false);
        new VerifyCodeProtocol(this).requestVerifyCode(UserSession.getAccountId(),
                "", // userName
                phoneInput.getEditText().getText().toString().trim(), // mobile
                codeInput.getEditText().getText().toString().trim(), // code
                new VerifyCodeProtocol.VerifyCallback() {

                    @Override
                    public void onData(JSONObject obj) {
                        if (isActivityGone()) {
                            return;
                        }
                        hideLoading();
                        // Type 1 gets the verification wording; every other type counts as a
                        // binding and reports the bind-success event.
                        if (captchaType == 1) {
                            ToastUtils.showShort("手机号认证成功");
                        } else {
                            ToastUtils.showShort("绑定手机号成功");
                            EventReporter.onEvent("qb_mob_bind_success");
                        }
                        UserSession.setSexType(1);
                        // Posts SwitchEvent(true) to EventBus subscribers and then finishes
                        // explicitly, so this screen closes either way.
                        EventBus.getDefault().post(new SwitchEvent(true));
                        finish();
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        if (isActivityGone()) {
                            return;
                        }
                        enableInputs();
                        // A server message takes priority; the resource strings below are used
                        // only when errMsg is empty, and -1 maps to the no-network text.
                        if (TextUtils.isEmpty(errMsg)) {
                            if (30733 == code) {
                                errMsg = getString(R.string.fx_bindmobile_already_binded);
                            } else if (30730 == code) {
                                errMsg = getString(R.string.fx_bindmobile_errorpassword);
                            } else if (-1 == code) {
                                errMsg = getString(R.string.fx_bindmobile_no_network);
                            } else {
                                errMsg = "绑定失败";
                            }
                        }
                        ToastUtils.showShort(errMsg);
                    }
                });
    }

    /**
     * 处理多账号异常
     */
    private void handleMultiAccounts(String multiAccounts) {
        // An empty payload shows nothing; the caller has already re-enabled the inputs.
        if (TextUtils.isEmpty(multiAccounts)) {
            return;
        }
        try {
            JSONObject infoJson = new JSONObject(multiAccounts);
            // Expects a JSON object with an "info_list" array; a parse error is only logged and no
            // picker appears.
            JSONArray accounts = infoJson.getJSONArray("info_list");
            ArrayList<KgMultiAccountEntity> entities = JsonUtils.parseList(accounts, KgMultiAccountEntity.class);
            // Created once and reused for later multi-account errors.
            if (multiAccountDialog == null) {
                multiAccountDialog = new MultiAccountDialogHelper(asActivity());
            }

            multiAccountDialog.fetchAndShow(entities, new MultiAccountDialogHelper.MultiAccountCallback() {

                @Override
                public void onAccountSelected(long accountId) {
                    loginWithCode(accountId);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startCountdown() {
        setGetCodeEnabled(false);
        countdownSeconds = 30;
        // Clears any pending tick so a second send within the countdown restarts from 30 without
        // two ticks running each second.
        countdownHandler.removeMessages(MSG_COUNTDOWN);
        countdownHandler.sendEmptyMessage(MSG_COUNTDOWN);
    }

    /**
     * 验证码登录
     */
    public void registerWithCode(String phoneNum, String code) {
        // When offline, the inputs are restored and no dialog or request is made.
        if (!AppHelper.isNetworkAvailable()) {
            enableInputs();
            ToastUtils.showShort(R.string.fx_fastlogin_no_network);
            return;
        }
        final Dialog loadingDialog = new LoadingDialogBuilder(asActivity(), 0)
                .setMessage(getResources().getString(R.string.fx_fastlogin_registting))
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setDimBehind(true)
                .show();
        // Stored so onDestroy can dismiss this dialog when the activity is destroyed mid-request.
        registerDialog = loadingDialog;
        com.dorvatia.love.modul.user.session.UserSession.loginKugou(asActivity(), phoneNum, code, new LoginListener() {

            @Override
            public void onSuccess(LoginState loginState) {
                if (!isActivityGone()) {
                    loadingDialog.dismiss();
                    finish();
                }
            }

            @Override
            public void onError(int errCode, String errMsg, String multiAccounts) {
                if (isActivityGone()) {
                    return;
                }
                loadingDialog.dismiss();
                enableInputs();
                // For this exact errMsg value the dialog closes and inputs return, but no toast is
                // shown.
                if (!"2001005".equals(errMsg)) {
                    ToastUtils.showShort(asActivity(), errMsg);
                }
            }

            @Override
            public void onFinish() {
                // Treated as an error with code -1 and a network message, so the dialog is
                // dismissed and the inputs come back.
                onError(-1, "请检查网络", "");
                enableInputs();
            }
        });
    }


    /**
     * 显示验证码
     */
    private void showCaptcha() {
        // Created lazily with this activity as its listener, so a solved captcha comes back
        // through onConfirm; later calls only re-show it if it is hidden.
        if (captchaVerifier == null) {
            captchaVerifier = new LoadingHelper(this, this);
            captchaVerifier.show();
        } else if (!captchaVerifier.isShowing()) {
            captchaVerifier.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dialogs and the popup are closed here so none outlives the activity window.
        if (captchaVerifier != null && captchaVerifier.isShowing()) {
            captchaVerifier.dismiss();
        }
        dismissLoadingToast();
        if (registerDialog != null && registerDialog.isShowing()) {
            registerDialog.dismiss();
        }
        hideKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SystemUtils.setupWindow(getWindow());
    }

    /**
     * 界面输入是否有效
     */
    public boolean isInputValid() {
        // Compares raw lengths without trimming, so spaces count toward the 11 and 6 characters.
        return phoneInput != null && phoneInput.getEditText().getText().toString().length() == 11 && codeInput != null && codeInput.getEditText().getText().toString().length() == 6;
    }

    public void setGetCodeEnabled(boolean enabled) {
        getCodeButton.setEnabled(enabled);
        if (enabled) {
            getCodeButton.setTextColor(getResources().getColor(R.color.fa_c_ff7436));
        } else {
            getCodeButton.setTextColor(getResources().getColor(R.color.fa_c_999999));
        }
    }

    @Override
    public void onBackPressed() {
        // A logged-in user in binding types 2, 4 or 5 cannot leave with back; without a login,
        // back works for every type.
        if (UserSession.isLoggedIn()) {
            if (captchaType == 2
                    || captchaType == 4
                    || captchaType == 5) {
                // 不允许用户点击返回触发
                return;
            }
        }
        super.onBackPressed();
    }

    private boolean isActivityGone() {
        return asActivity() == null || asActivity().isFinishing();
    }

    @Override
    public void onClick(View v) {
        // Clicks refused by ClickThrottle are dropped before any branch runs.
        if (!ClickThrottle.acceptClick1s()) {
            return;
        }
        if (v.getId() == R.id.get_code_btn) {
            if (captchaType == 3) {
                EventReporter.onEvent("qb_mob_login_get_verification_code_click");
            } else if (captchaType == 2) {
                EventReporter.reportEvent("qb_mob_bind_get_verification_code_click", loginType);
            }
            // The first send passes null ticket and randstr; onConfirm supplies them after a
            // captcha.
            if (phoneChecker.validatePhone(phoneInput.getText().toString().trim())) {
                requestSmsCode(phoneInput.getText().toString().trim(), null, null);
            }

        } else if (v.getId() == R.id.fx_btn_fastlogin_login) {
            // 未绑定手机的时候登录
            if (bindMode) {
                bindMobile();
            } else {
                loginWithCode(0);
            }
        } else if (v.getId() == R.id.fx_fastlogin_layout) {
            hideKeyboard();
        }
    }

    /**
     * 处理切换事件,关闭本页面
     */
    public void onEventMainThread(SwitchEvent switchEvent) {
        if (switchEvent.enabled) {
            finish();
        }
    }

    @Override
    public boolean canSlide() {
        return true;
    }

    @Override
    public void showLoading() {
        // Only the phone field and the button are disabled; the code field stays editable during
        // the request.
        phoneInput.setEnabled(false);
        loginButton.setEnabled(false);
        loginButton.setText("登录中...");
    }

    /**
     * 开启输入
     */
    public void enableInputs() {
        phoneInput.setEnabled(true);
        loginButton.setEnabled(true);
        loginButton.setText(loginLabel);
    }

    @Override
    public void onUserProfileEvent(LoginState loginState) {
        super.onUserProfileEvent(loginState);
        // A profile event ends this screen after the base class has handled it.
        finish();
    }

    @Override
    public void onConfirm(String ticket, String randstr) {
        // Both captcha values are required; if either is empty nothing is sent and the captcha
        // stays open.
        if (TextUtils.isEmpty(ticket) || TextUtils.isEmpty(randstr)) {
            return;
        }
        requestSmsCode(phoneInput.getText().toString().trim(), ticket, randstr);
        // Shown after the send starts; the send callbacks dismiss it on every outcome.
        showLoadingToast();
    }

    private void showLoadingToast() {
        // The popup appears only while the captcha dialog is showing, because it is anchored to
        // that dialog's window.
        if (captchaVerifier != null) {
            if (captchaVerifier.isShowing()) {
                if (loadingPopup == null) {
                    // -2 is WRAP_CONTENT for both width and height.
                    loadingPopup = new PopupWindow(-2, -2);
                    View toast = View.inflate(this, R.layout.fx3_loading_toast_layout, null);
                    loadingPopup.setContentView(toast);
                    // Not focusable and not touchable, so touches still reach the captcha dialog
                    // underneath.
                    loadingPopup.setFocusable(false);
                    loadingPopup.setTouchable(false);
                    loadingPopup.setOutsideTouchable(false);
                    loadingPopup.setBackgroundDrawable(new BitmapDrawable());
                }
                Dialog loadingDialog = captchaVerifier.getDialog();
                if (loadingDialog != null) {
                    // Anchored to the bottom of the captcha dialog's decor view with a vertical
                    // offset of minus 20dp converted to pixels.
                    loadingPopup.showAtLocation(loadingDialog.getWindow().getDecorView(), Gravity.BOTTOM, 0, -SystemUtils.dpToPx(this, 20.0F));
                }
            }
        }
    }

    private void dismissLoadingToast() {
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
    }

    /**
     * Runs the per-second countdown ticks and the deferred login after a successful code check, on
     * the thread that created it.
     */
    private class CountdownHandler extends Handler {
        private final WeakReference<FastLoginActivity> activityRef;

        public CountdownHandler(FastLoginActivity activity) {
            activityRef = new WeakReference<FastLoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FastLoginActivity activity = activityRef.get();

            // Drops every message once the activity is collected or finishing, which also stops
            // the countdown chain.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_COUNTDOWN:
                    // Example: from 30 the label reads "重新获取(30s)" and the field drops to 29;
                    // after the tick that shows "(1s)" it is 0, so the next tick sets "重新发送",
                    // re-enables the button and posts no further tick.
                    if (countdownSeconds > 0) {
                        countdownText.delete(0, countdownText.length());
                        countdownText.append("重新获取").append("(").append(activity.countdownSeconds--).append("s)");
                        getCodeButton.setText(countdownText);
                        sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                    } else if (activity.countdownSeconds == 0) {
                        getCodeButton.setText("重新发送");
                        setGetCodeEnabled(true);
                    }
                    break;
                case MSG_REGISTER:
                    // The phone is read from the field now, while the code is the one captured in
                    // msg.obj when the check succeeded.
                    registerWithCode(phoneInput.getEditText().getText().toString().trim(), (String) msg.obj);
                default:
                    break;
            }
        }
    }
}
