/*
 * Drives a phone-number login screen that sends an SMS code, counts down before a resend, and logs
 * in once a six-digit code is typed. The button sends the code through login(); success sets
 * isRegisterFlow and starts the CountdownHandler, which relabels the button once a second. Typing
 * six digits calls requestCode, which either logs in directly with UserSession.loginByToken or
 * submits the code and then, through handler message 2, runs quickRegister. Some send errors open
 * a captcha dialog through LoadingHelper, whose onConfirm resends with the captcha values. A
 * multi-account error opens MultiAccountDialogHelper, whose pick reruns requestCode with the
 * chosen id. The network callbacks check isUnavailable before touching views.
 */
package com.dorvatia.love.modul.user.login;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.common.loading.LoadingDialogBuilder;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.widget.FXInputEditText;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.liveroom.events.BasePresenter;
import com.dorvatia.love.modul.user.auth.SmsApi;
import com.dorvatia.love.modul.user.entity.KgMultiAccountEntity;
import com.dorvatia.love.modul.user.entity.LoginState;
import com.dorvatia.love.modul.user.login2.LoginListener;
import com.dorvatia.love.modul.user.session.LoadingHelper;
import com.dorvatia.love.modul.user.session.PhoneNumberChecker;
import com.dorvatia.love.modul.user.session.UserSession;
import com.dorvatia.love.modul.utils.JsonUtils;
import com.zaltatro.common.AppHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneFastLoginView extends BasePresenter
        implements View.OnClickListener, LoadingHelper.LoadingListener {

    private PhoneNumberChecker inputChecker;
    private FXInputEditText phoneInput;
    private FXInputEditText codeInput;
    private TextView loginButton;
    private PopupWindow popupWindow;

    /**
     * Reused buffer for the countdown label, emptied on every tick.
     */
    private StringBuilder textBuilder;

    /**
     * Seconds left before a resend is allowed; reset to 30 by startCountdown and lowered by one
     * per tick.
     */
    private int countdownSeconds = 30;
    /**
     * Taken from the businessId of the last successful send; when true, requestCode logs in by
     * token instead of submitting the code.
     */
    private boolean isRegisterFlow = false;
    /**
     * True while the countdown runs; the failure handlers check it so they don't re-enable the
     * button mid-countdown.
     */
    private boolean isCodeSending = false;

    private SmsApi loginRequest;
    private LoadingHelper loadingHelper;
    private Dialog registerDialog;
    private CountdownHandler countdownHandler;
    private MultiAccountDialogHelper multiAccountHelper;

    private View rootView;

    public PhoneFastLoginView(Activity activity) {
        super(activity);
    }

    @Override
    public void attachView(View stub) {
        // Accepts either a ViewStub or a ready view; a stub is inflated and the inflated view is
        // kept as rootView.
        super.attachView(stub);
        rootView = stub;
        if (stub instanceof ViewStub) {
            rootView = ((ViewStub) stub).inflate();
        }
        setupViews(rootView);
    }

    /**
     * Creates the checker, handler and buffer that the listeners and callbacks below rely on, so
     * it must run before any input or click is handled.
     */
    public void setupViews(View rootView) {
        inputChecker = new PhoneNumberChecker(getActivity());
        countdownHandler = new CountdownHandler();
        textBuilder = new StringBuilder();

        phoneInput = rootView.findViewById(R.id.kg_fastlogin_phonenumber);
        phoneInput.getEditText().requestFocus();
        phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

        codeInput = rootView.findViewById(R.id.kg_fastlogin_code);
        codeInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

        loginButton = rootView.findViewById(R.id.fx_btn_fastlogin_login);
        loginButton.setEnabled(false);
        loginButton.setOnClickListener(this);

        phoneInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String s) {
                // The button is enabled only at exactly 11 characters that also match
                // isValidPhone; an 11-character string failing the pattern shows a toast and
                // leaves the button's state as it was.
                if (s.length() == 11) {
                    if (isValidPhone(s)) {
                        loginButton.setEnabled(isPhoneComplete());
                        phoneInput.getEditText().setCursorVisible(false);
                    } else {
                        ToastUtils.showShort("请输入有效的手机号");
                    }
                } else {
                    loginButton.setEnabled(false);
                    phoneInput.getEditText().setCursorVisible(true);
                }
            }
        });

        codeInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String s) {
                // Reaching six characters starts verification at once with account id 0, the value
                // used before any account is picked in the chooser; no button press is needed.
                if (s.length() == 6) {
                    requestCode(0L);
                } else {
                    codeInput.getEditText().setCursorVisible(true);
                }
            }
        });
    }

    public boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // Eleven digits, first a 1 and second one of 3, 4, 5, 7 or 8; e.g. "13000000000" matches
        // while "12000000000" fails on the second digit.
        return phone.matches("[1][34578]\\d{9}");
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void onDestroy() {
        // Closes the loading popup and the register dialog before the base teardown.
        dismissLoading();
        if (registerDialog != null && registerDialog.isShowing()) {
            registerDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (!ClickThrottle.acceptClick1s()) {
            return;
        }
        if (v.getId() == R.id.fx_btn_fastlogin_login) {
            EventReporter.onEvent("qb_mob_login_get_verification_code_click");
            // Nothing is sent unless the checker accepts the trimmed number.
            if (inputChecker.validatePhone(phoneInput.getText().toString().trim())) {
                // The first send carries no captcha; captcha values are only added after the
                // captcha dialog confirms.
                login(phoneInput.getText().toString().trim(), null, null);
            }
        }
    }

    public void disablePhoneInput() {
        phoneInput.setEnabled(false);
    }

    public void enablePhoneInput() {
        phoneInput.setEnabled(true);
    }

    /**
     * Called by LoadingHelper once the captcha is entered; if either value is empty nothing is
     * resent.
     */
    @Override
    public void onConfirm(String captchaId, String captchaCode) {
        if (!TextUtils.isEmpty(captchaId) && !TextUtils.isEmpty(captchaCode)) {
            login(phoneInput.getText().toString().trim(), captchaId, captchaCode);
            showLoading();
        }
    }

    private void showLoading() {
        // Does nothing unless the captcha dialog is showing; the popup is built once and reused,
        // and is pinned to the bottom of that dialog's window with a y offset of minus 20dp.
        if (loadingHelper != null && loadingHelper.isShowing()) {
            if (popupWindow == null) {
                popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setContentView(View.inflate(getContext(), R.layout.fx3_loading_toast_layout, null));
                popupWindow.setFocusable(false);
                popupWindow.setTouchable(false);
                popupWindow.setOutsideTouchable(false);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
            }
            Dialog dialog = loadingHelper.getDialog();
            if (dialog != null) {
                View contentView = dialog.getWindow().getDecorView();
                popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, -SystemUtils.dpToPx(getActivity(), 20.0f));
            }
        }
    }

    private void dismissLoading() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isPhoneComplete() {
        return phoneInput != null && phoneInput.getEditText().getText().toString().length() == 11;
    }

    private void login(String phone, String captchaId, String captchaCode) {
        // A new SmsApi is made and stored on each send; requestCode's submit path reuses it.
        loginRequest = new SmsApi(getActivity());
        loginRequest.sendSmsCode(phone, 5, captchaId, captchaCode, new SmsApi.SendCallback() {
            @Override
            public void onSuccess(int count, int businessId) {
                if (isUnavailable()) return;
                dismissLoading();
                if (loadingHelper != null) {
                    loadingHelper.dismiss();
                }
                // isRegisterFlow becomes true only when businessId is 5, which later steers
                // requestCode to token login.
                isRegisterFlow = (businessId == 5);
                // The countdown starts only after a successful send.
                startCountdown();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (isUnavailable()) return;
                // Code 30709 shows no toast, yet still opens the captcha dialog below.
                if (errorCode != 30709) {
                    ToastUtils.showShort(errorMessage);
                }
                // These codes need the extra verification dialog before the code is sent again
                if (errorCode == 30709 || errorCode == 20021 || errorCode == 20020) {
                    showCaptchaDialog();
                }
                // Only the popup is hidden; the captcha dialog stays up so the user can try again.
                dismissLoading();
            }

            @Override
            public void onNotLoggedIn() {
                if (isUnavailable()) return;
                dismissLoading();
                ToastUtils.showShort(getActivity().getResources().getString(R.string.fx_fastlogin_no_network));
            }
        });
    }

    /**
     * cpId is 0 when started from the typed code, or the account id picked in the chooser.
     */
    private void requestCode(long cpId) {
        // Phone input and button are locked while the request runs; the callbacks below unlock
        // them, except a successful code submit, which leaves that to quickRegister.
        disablePhoneInput();
        loginButton.setEnabled(false);
        if (isRegisterFlow || ApiEndpoints.SETTING_B == 1) {
            UserSession.loginByToken(getActivity(), phoneInput.getEditText().getText().toString().trim(),
                    codeInput.getEditText().getText().toString().trim(), false, cpId, new LoginListener() {
                        @Override
                        public void onSuccess(LoginState loginState) {
                            if (isUnavailable()) return;
                            enablePhoneInput();
                        }

                        @Override
                        public void onError(int errorCode, String response, String extra) {
                            if (isUnavailable()) return;
                            enablePhoneInput();
                            // The button comes back only if no countdown is running.
                            if (!isCodeSending) {
                                loginButton.setEnabled(true);
                            }
                            // The number is bound to several accounts; let the user pick one
                            if (errorCode == 34175) {
                                showAccountChooser(extra);
                            } else {
                                // With an empty response, the failure text is formatted with the
                                // error code instead.
                                ToastUtils.showShort(TextUtils.isEmpty(response)
                                        ? AppResources.getFormattedString(R.string.fx_login_failture, errorCode)
                                        : response);
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (isUnavailable()) return;
                            enablePhoneInput();
                            if (!isCodeSending) {
                                loginButton.setEnabled(true);
                            }
                            // onFinish here is shown to the user as a network problem.
                            ToastUtils.showShort(R.string.fx_fastlogin_no_network);
                        }
                    });
            return;
        }

        // Reuses the SmsApi from the last send when there is one.
        if (loginRequest == null) {
            loginRequest = new SmsApi(getActivity());
        }
        loginRequest.submitSmsCode(phoneInput.getEditText().getText().toString().trim(), 1,
                codeInput.getEditText().getText().toString().trim(), new SmsApi.SmsCallback() {
                    @Override
                    public void onSuccess() {
                        if (isUnavailable()) return;
                        // On success the typed code goes to the handler as message 2 in obj; the
                        // handler reads the phone itself and calls quickRegister.
                        Message msg = Message.obtain();
                        msg.obj = codeInput.getEditText().getText().toString().trim();
                        msg.what = 2;
                        countdownHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        if (isUnavailable()) return;
                        enablePhoneInput();
                        if (!isCodeSending) {
                            loginButton.setEnabled(true);
                        }
                        countdownHandler.sendEmptyMessage(3);
                        if (!TextUtils.isEmpty(errorMessage)) {
                            ToastUtils.showShort(errorMessage);
                        } else {
                            ToastUtils.showShort(R.string.fx_fastlogin_mobile_code_fault);
                        }
                    }

                    @Override
                    public void onNotLoggedIn() {
                        if (isUnavailable()) return;
                        enablePhoneInput();
                        if (!isCodeSending) {
                            loginButton.setEnabled(true);
                        }
                        ToastUtils.showShort(R.string.fx_fastlogin_no_network);
                    }
                });
    }

    private void showAccountChooser(String extra) {
        // extra must be JSON with an "info_list" array; an empty extra or a JSON error (only
        // printed) shows no chooser.
        if (TextUtils.isEmpty(extra)) return;
        try {
            JSONObject cpExtra = new JSONObject(extra);
            JSONArray infoList = cpExtra.getJSONArray("info_list");
            ArrayList<KgMultiAccountEntity> data = JsonUtils.parseList(infoList, KgMultiAccountEntity.class);
            // The helper is created once and reused; each pick reruns requestCode with the chosen
            // account id.
            if (multiAccountHelper == null) {
                multiAccountHelper = new MultiAccountDialogHelper(getActivity());
            }
            multiAccountHelper.fetchAndShow(data, new MultiAccountDialogHelper.MultiAccountCallback() {
                @Override
                public void onAccountSelected(long cpId) {
                    requestCode(cpId);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startCountdown() {
        // Pending ticks are removed first so two countdowns never run together, then the first
        // tick is sent at once.
        countdownSeconds = 30;
        countdownHandler.removeMessages(1);
        countdownHandler.sendEmptyMessage(1);
    }

    @Override
    protected boolean needsEventBus() {
        return true;
    }

    /**
     * Created in setupViews with the no-arg constructor, so it runs on the looper of that thread.
     */
    private class CountdownHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isUnavailable()) return;

            switch (msg.what) {
                case 1:
                    if (countdownSeconds > 0) {
                        isCodeSending = true;
                        loginButton.setEnabled(false);
                        textBuilder.delete(0, textBuilder.length());
                        // Post-decrement shows the current value, then lowers it: at 30 the label
                        // reads "(30s)" and 29 remains; after 30 ticks the value reaches 0.
                        textBuilder.append("重新获取(").append(countdownSeconds--).append("s)");
                        loginButton.setText(textBuilder.toString());
                        sendEmptyMessageDelayed(1, 1000L);
                    } else if (countdownSeconds == 0) {
                        isCodeSending = false;
                        loginButton.setText("获取验证码");
                        loginButton.setEnabled(true);
                    }
                    break;
                case 2:
                    // The phone number is read when the message is handled, not when it was sent.
                    quickRegister(phoneInput.getEditText().getText().toString().trim(), (String) msg.obj);
                    break;
            }
        }
    }

    public void quickRegister(String phone, String code) {
        // When the AppHelper flag is off, no request is made: a no-network toast shows and the
        // phone input is unlocked.
        if (!AppHelper.isCustomFlagEnabled()) {
            ToastUtils.showShort(R.string.fx_fastlogin_no_network);
            enablePhoneInput();
            return;
        }
        final Dialog dialog = new LoadingDialogBuilder(getActivity(), 0)
                .setMessage(getResources().getString(R.string.fx_fastlogin_registting))
                .setCancelable(true).setCanceledOnTouchOutside(false).setShowProgress(true).show();
        // Kept in a field so onDestroy can close it if registration is still running.
        registerDialog = dialog;

        UserSession.loginKugou(getActivity(), phone, code, new LoginListener() {
            @Override
            public void onSuccess(LoginState loginState) {
                if (!isUnavailable()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(int errorCode, String response, String extra) {
                if (!isUnavailable()) {
                    dialog.dismiss();
                    enablePhoneInput();
                    // A response of "2001005" is not shown as a toast.
                    if (!"2001005".equals(response)) {
                        ToastUtils.showShort(getActivity(), response);
                    }
                }
            }

            @Override
            public void onFinish() {
                // Routes through onError with -1 and a fixed message so the dialog closes and the
                // toast shows there; the extra enablePhoneInput runs outside onError's
                // availability check.
                onError(-1, "请检查网络", "");
                enablePhoneInput();
            }
        });
    }

    private void showCaptchaDialog() {
        // The helper is built on first need with this view as its listener, so onConfirm is called
        // back; it is only shown if it is hidden.
        if (loadingHelper == null) {
            loadingHelper = new LoadingHelper(getActivity(), this);
            loadingHelper.show();
        } else if (!loadingHelper.isShowing()) {
            loadingHelper.show();
        }
    }
}
