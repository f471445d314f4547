/*
 * Collects a real name and ID number, plus a phone number and SMS code in some modes, and submits
 * identity authentication through an AuthProvider chosen by the auth_type extra. onCreate binds
 * the views and reads the intent extras. In modes 1 and 2 it runs a real-name check directly.
 * Otherwise it first makes sure a phone is bound, either by fetching the bound number or by
 * binding a typed number with its SMS code, and only then calls submitAuth. A failed SMS send can
 * open an image-captcha dialog whose text and key are sent with the retry, and a weakly held
 * Handler drives the 60-second resend countdown and the delayed finish.
 */
package com.dorvatia.love.modul.auth.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.common.guard.IdCardValidator;
import com.dorvatia.love.common.loading.LoadingDialogBuilder;
import com.dorvatia.love.common.utils.StringValidate;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.utils.ValidationRule;
import com.dorvatia.love.common.widget.FXInputEditText;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.modul.auth.result.AuthResult;
import com.dorvatia.love.modul.auth.flow.AuthFlowListener;
import com.dorvatia.love.modul.auth.flow.ZhimaAuthFlow;
import com.dorvatia.love.modul.auth.provider.AuthCallback;
import com.dorvatia.love.modul.auth.provider.AuthProvider;
import com.dorvatia.love.modul.auth.provider.AuthProviderFactory;
import com.dorvatia.love.modul.auth.provider.AuthRequest;
import com.dorvatia.love.modul.auth.provider.RealNameAuthProvider;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.auth.SmsApi;
import com.dorvatia.love.modul.user.auth.UserInfoProtocol;
import com.dorvatia.love.modul.user.auth.VerifyCodeProtocol;
import com.dorvatia.love.modul.user.auth.VerifyCodeSender;
import com.dorvatia.love.modul.user.entity.ImgVerifyCode;
import com.dorvatia.love.modul.user.event.SwitchEvent;
import com.dorvatia.love.modul.user.session.PhoneNumberChecker;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class FillInformationActivity extends BaseUIActivity implements View.OnClickListener, AuthFlowListener {
    private FXInputEditText realNameInput;
    private FXInputEditText idNumberInput;
    private FXInputEditText phoneInput;
    private FXInputEditText smsCodeInput;
    private TextView phoneNumberView;
    private TextView getCodeButton;
    private Button confirmButton;
    private Handler handler;
    /**
     * Created lazily by loadVerifyCodeImage and reused for every later captcha image request.
     */
    private VerifyCodeSender verifyCodeRepository;
    /**
     * Seconds left before the SMS button can be pressed again; message 2 decrements it and message
     * 0 resets it to 60.
     */
    private int countdownSeconds = 60;
    private String imgPath;
    /**
     * Number of countFailure calls; the sixth call closes the screen.
     */
    private int errorCount;
    private boolean trigger;
    private String businessToken;
    private int authType;
    private int preSetSongCount;
    private IdCardValidator idCardValidator;
    /**
     * Built once by toggleProgress and then reused by showLoading, toggleProgress and
     * dismissProgress.
     */
    private Dialog progressDialog;
    private ZhimaAuthFlow authPresenter;
    /**
     * Set while a captcha image request is in flight so repeated taps do not start overlapping
     * requests.
     */
    private boolean verifyCodeLoading;
    private PopupWindow loadingToast;
    private Dialog identifyCodeDialog;
    private EditText identifyCodeInput;
    private ImageView verifyCodeImage;
    private AuthProvider authManager;
    /**
     * Becomes true after submitBindMobile succeeds, which lets submitAuth skip the SMS code check.
     */
    private boolean mobileBound;
    /**
     * Taken from the PHONE_NUMBER extra, or filled from the login_mobile field by
     * fetchBoundMobile.
     */
    private String phoneNumber;
    /**
     * Latest captcha returned by loadVerifyCodeImage; its key goes with the typed captcha text
     * when the dialog's OK button is pressed.
     */
    private ImgVerifyCode currentVerifyCode;
    /**
     * Values 1 and 2 select real-name mode (see isRealNameMode); any other value uses the
     * phone-binding path.
     */
    private int authMode;
    private Dialog phoneLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx_zm_auth_artist_activity);
        setTopBarTitle("");
        // Views must be bound before initData runs, because initData toggles phone views and may
        // call updatePhoneDisplay.
        showError();
        initData();
    }

    /**
     * Despite its name, this looks up the input fields and buttons and routes confirm, get-code
     * and agreement clicks to onClick.
     */
    private void showError() {
        realNameInput = (FXInputEditText)findView(R.id.fx_auth_edt_realname);
        idNumberInput = (FXInputEditText)findView(R.id.fx_auth_edt_id);
        phoneInput = (FXInputEditText)findView(R.id.fx_auth_edt_phone);
        phoneNumberView = (TextView)findView(R.id.fx_auth_number_phone);
        smsCodeInput = (FXInputEditText)findView(R.id.fx_auth_edt_code);
        getCodeButton = (TextView)findView(R.id.zm_auth_code);
        confirmButton = (Button)findView(R.id.fx_btn_confirm);
        confirmButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        findView(R.id.fx_user_agreement).setOnClickListener(this);
    }

    private void initData() {
        trigger = getIntent().getBooleanExtra("trigger", false);
        imgPath = getIntent().getStringExtra("img_path");
        authType = getIntent().getIntExtra("auth_type", -1);
        preSetSongCount = getIntent().getIntExtra("pre_set_song_count", 0);
        businessToken = getIntent().getStringExtra("business_token");
        phoneNumber = getIntent().getStringExtra("PHONE_NUMBER");
        authMode = getIntent().getIntExtra("", 0);
        idCardValidator = new IdCardValidator();
        handler = new CountdownHandler(this);
        authPresenter = new ZhimaAuthFlow(this);
        // The provider depends on auth_type. If none exists for that type, the screen shows a
        // toast and finishes, and returns early so no later step touches a null provider.
        authManager = AuthProviderFactory.createProvider(getApplicationContext(), authType);
        if (authManager == null) {
            ToastUtils.showShort(this, "认证类型出错");
            finishSafely();
            return;
        }
        authManager.setToken(businessToken);
        boolean showAuthTips = getIntent().getBooleanExtra("is_show_auth_tips", false);
        // With tips enabled, modes 1 and 2 show a fixed tips string and other modes show the
        // provider token if it is non-empty. If neither applies, the tips layout keeps its
        // layout-file visibility.
        if (showAuthTips) {
            TextView tipsView = (TextView)findViewById(R.id.fx_auth_tips);
            if (authMode == 2) {
                tipsView.setText(getString(R.string.fx_ID_auth_TIPS));
                findViewById(R.id.fx_auth_layout).setVisibility(View.VISIBLE);
            } else if (authMode == 1) {
                tipsView.setText(getString(R.string.fx_ID_auth_TIPS));
                findViewById(R.id.fx_auth_layout).setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(authManager.getToken())) {
                tipsView.setText(authManager.getToken());
                findViewById(R.id.fx_auth_layout).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.fx_auth_layout).setVisibility(View.GONE);
        }
        // Real-name mode never fetches the bound phone. It only hides the phone and code rows,
        // with their dividers, when a number came in with the intent.
        if (isRealNameMode()) {
            if (!TextUtils.isEmpty(phoneNumber)) {
                findViewById(R.id.fx_zm_auth_phone_layout).setVisibility(View.GONE);
                findViewById(R.id.fx_zm_auth_code_layout).setVisibility(View.GONE);
                findViewById(R.id.fx_zm_auth_divider_below_phone).setVisibility(View.GONE);
                findViewById(R.id.fx_zm_auth_divider_below_code).setVisibility(View.GONE);
            }
            return;
        }
        // Without a valid number, confirm stays disabled until the bound number has been fetched.
        if (!isPhoneValid()) {
            fetchBoundMobile();
        } else {
            updatePhoneDisplay();
        }
    }

    /**
     * Shows a cancelable loading dialog and disables confirm, then asks the user-info service for
     * the account's bound phone. Both callbacks re-enable confirm and close the dialog, unless the
     * activity is finishing.
     */
    private void fetchBoundMobile() {
        if (phoneLoadingDialog == null) {
            phoneLoadingDialog = new LoadingDialogBuilder(this, 0).setCancelable(true).build();
        }
        phoneLoadingDialog.show();
        setConfirmEnabled(false);
        UserInfoProtocol protocol = new UserInfoProtocol(asActivity());
        protocol.requestUserInfo(UserSession.getAccountId(), 1, UserSession.getUserSig(), new UserInfoProtocol.UserInfoCallback() {
            @Override
            public void onError(int code, String msg) {
                if (!isFinishing()) {
                    updatePhoneDisplay();
                    setConfirmEnabled(true);
                    dismissLoadingDialog();
                    // The server message is used when present; otherwise a fixed fallback text is
                    // shown.
                    String errorMsg = TextUtils.isEmpty(msg) ? "获取已绑定手机号码失败" : msg;
                    ToastUtils.showShort(asActivity(), errorMsg);
                }
            }

            @Override
            public void onData(JSONObject result) {
                if (!isFinishing()) {
                    if (result == null) {
                        // A null payload goes through the same error path, so confirm is
                        // re-enabled and the dialog is dismissed.
                        onError(200002, "获取已绑定手机号码失败");
                    } else {
                        // optString returns an empty string when the field is missing.
                        // updatePhoneDisplay then keeps the editable phone input visible.
                        phoneNumber = result.optString("login_mobile");
                        updatePhoneDisplay();
                        setConfirmEnabled(true);
                        dismissLoadingDialog();
                    }
                }
            }
        });
    }

    private void dismissLoadingDialog() {
        if (phoneLoadingDialog != null && phoneLoadingDialog.isShowing()) {
            phoneLoadingDialog.dismiss();
        }
    }

    /**
     * Switches between the editable phone field and a read-only label. For example, an
     * 11-character bound number shows as text, while an empty one leaves the input visible.
     */
    private void updatePhoneDisplay() {
        boolean hasPhone = isPhoneValid();
        phoneInput.setVisibility(hasPhone ? View.GONE : View.VISIBLE);
        phoneNumberView.setVisibility(hasPhone ? View.VISIBLE : View.GONE);
        if (hasPhone) {
            String phone = phoneNumber;
            phoneNumberView.setText(phone);
        }
    }

    /**
     * Clickable is cleared together with enabled so that taps on the disabled button are ignored.
     */
    private void setConfirmEnabled(boolean enabled) {
        if (confirmButton != null) {
            confirmButton.setEnabled(enabled);
            confirmButton.setClickable(enabled);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fx_btn_confirm:
                // In real-name mode, a bound flag or any non-empty number goes straight to
                // authentication. Otherwise the typed phone and code must be bound first.
                if (isRealNameMode()) {
                    if (mobileBound || !TextUtils.isEmpty(phoneNumber)) {
                        submitAuth();
                    } else {
                        submitBindMobile();
                    }
                } else if (!isPhoneValid() && !mobileBound) {
                    submitBindMobile();
                } else {
                    submitAuth();
                }
                break;
            // This id belongs to the captcha image inside the identify-code dialog; tapping it
            // loads a fresh image.
            case R.id.fx_verify_code_img:
                loadVerifyCodeImage();
                break;
            case R.id.zm_auth_code:
                // Taps within one second of the previous accepted tap are dropped. A first send
                // carries an empty captcha and key, and the captcha dialog appears only if the
                // server asks for it.
                if (ClickThrottle.acceptClick1s()) {
                    if (isPhoneValid()) {
                        requestAuthCode();
                    } else {
                        sendSmsCode("", "");
                    }
                }
                break;
        }
    }

    /**
     * Only requires a non-empty value that passes PhoneNumberChecker.hasLength with 11. Unlike
     * validatePhoneNumber, it does not check the number format.
     */
    private boolean isPhoneValid() {
        String phone = phoneNumber;
        return !TextUtils.isEmpty(phone) && PhoneNumberChecker.hasLength(phone, 11);
    }

    private void requestAuthCode() {
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showShort(this, "手机号码异常");
        } else if (authManager != null) {
            AuthRequest request = new AuthRequest() {
            };
            authManager.setParams(request);
        }
    }

    /**
     * Sends an SMS code to the typed phone, with optional captcha text and key. On success it
     * starts the countdown with message 1 and closes the captcha dialog and progress.
     */
    private void sendSmsCode(final String identifyCode, final String verifyKey) {
        UserSession.getCurrentUser();
        String phone = phoneInput.getText().trim();
        if (validatePhoneNumber(phone)) {
            SmsApi smsApi = new SmsApi(asActivity());
            smsApi.sendSmsCodeWithName(phone, 2, identifyCode, verifyKey, UserSession.getCurrentNickName(), new SmsApi.SendCallback() {
                @Override
                public void onSuccess(int count, int businessId) {
                    if (!isFinishing()) {
                        ToastUtils.showShort(asActivity(), "发送验证码成功");
                        handler.sendEmptyMessage(1);
                        dismissIdentifyCodeDialog();
                        dismissProgress();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    if (asActivity() != null && !isFinishing()) {
                        // Error 30709 opens the captcha dialog. Errors 20020 and 20021 keep the
                        // dialog open, load a new image and clear the typed text. Any other error
                        // closes the dialog and shows the server message.
                        if (errorCode == 30709) {
                            showIdentifyCodeDialog();
                        } else if (errorCode == 20021 || errorCode == 20020) {
                            loadVerifyCodeImage();
                            if (identifyCodeInput != null) {
                                identifyCodeInput.setText("");
                            }
                        } else {
                            dismissIdentifyCodeDialog();
                            ToastUtils.showShort(asActivity(), errorMsg);
                        }
                        dismissProgress();
                    }
                }

                @Override
                public void onNotLoggedIn() {
                    if (!isFinishing()) {
                        ToastUtils.showShort(R.string.fa_no_network_tip_toast);
                        dismissProgress();
                    }
                }
            });
        }
    }

    /**
     * The phone and SMS code are checked first, then the name and ID. This way a bind request is
     * never sent for data that submitAuth would reject right after.
     */
    private void submitBindMobile() {
        String phone = phoneInput.getText().trim();
        String code = smsCodeInput.getText().trim();
        if (validatePhoneNumber(phone) && validateSmsCode(code)) {
            String realName = realNameInput.getText().trim();
            String idNumber = idNumberInput.getText().trim();
            if (validateRealName(realName) && validateIdNumber(idNumber)) {
                toggleProgress(true, 0);
                VerifyCodeProtocol verifyCodeProtocol = new VerifyCodeProtocol(this);
                verifyCodeProtocol.requestVerifyCode(UserSession.getAccountId(), "", phone, code, new VerifyCodeProtocol.VerifyCallback() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (!isFinishing()) {
                            showLoading(false);
                            String toastMsg = errorMsg;
                            // A server message is shown as is. Only when it is empty are codes
                            // 30733, 30730 and -1 mapped to string resources.
                            if (TextUtils.isEmpty(errorMsg)) {
                                if (30733 == errorCode) {
                                    toastMsg = getString(R.string.fx_bindmobile_already_binded);
                                } else if (30730 == errorCode) {
                                    toastMsg = getString(R.string.fx_bindmobile_errorpassword);
                                } else if (-1 == errorCode) {
                                    toastMsg = getString(R.string.fx_bindmobile_no_network);
                                } else {
                                    toastMsg = "";
                                }
                            }
                            ToastUtils.showShort(asActivity(), toastMsg);
                        }
                    }

                    @Override
                    public void onData(JSONObject result) {
                        if (!isFinishing()) {
                            // The flag is set before submitAuth so that its SMS code check is
                            // skipped for the number just bound.
                            mobileBound = true;
                            EventBus.getDefault().post(new SwitchEvent(true));
                            UserSession.setSexType(1);
                            submitAuth();
                        }
                    }
                });
            }
        }
    }

    /**
     * Validates the name and ID, plus the SMS code when an unbound valid phone is known, then
     * starts authentication. Real-name mode uses verifyRealName; the other modes use authenticate.
     */
    private void submitAuth() {
        String realName = realNameInput.getText().trim();
        String idNumber = idNumberInput.getText().trim();
        String smsCode = "";
        if (isRealNameMode()) {
            smsCode = "";
        } else if (isPhoneValid() && !mobileBound) {
            smsCode = smsCodeInput.getText().trim();
            if (!validateSmsCode(smsCode)) {
                return;
            }
        }
        if (validateRealName(realName) && validateIdNumber(idNumber)) {
            showLoading(true);
            if (isRealNameMode()) {
                // Real-name mode assumes the factory returned a RealNameAuthProvider for this
                // authType; any other type makes the cast throw.
                RealNameAuthProvider realNameManager = (RealNameAuthProvider)authManager;
                realNameManager.verifyRealName(realName, idNumber, new RealNameAuthProvider.RealNameCallback() {
                    @Override
                    public void onSuccess() {
                        if (!isFinishing()) {
                            EventBus.getDefault().post(new AuthResult(2));
                            ToastUtils.showShort(asActivity(), "实名认证成功");
                            showLoading(false);
                            // Confirm stays disabled so no second request is sent during the 2000
                            // ms before finish. That delayed finish is dropped if onDestroy clears
                            // the handler first.
                            confirmButton.setEnabled(false);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 2000L);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (!isFinishing()) {
                            showLoading(false);
                            ToastUtils.showShort(asActivity(), errorMsg);
                            // Only error 30001405 also disables confirm for the rest of this
                            // screen. Every failure still posts AuthResult(1).
                            if (errorCode == 30001405) {
                                confirmButton.setEnabled(false);
                            }
                            EventBus.getDefault().post(new AuthResult(1));
                        }
                    }
                });
            } else {
                toggleProgress(true, 0);
                authManager.authenticate(realName, idNumber, smsCode, new AuthCallback() {
                });
            }
        } else {
            showLoading(false);
        }
    }

    /**
     * IdCardValidator.checkIdCard returns a non-empty message when the number is rejected. One
     * specific message is replaced by a resource string before being shown.
     */
    private boolean validateIdNumber(String idNumber) {
        String cardIdInfo = IdCardValidator.checkIdCard(idNumber);
        if (!TextUtils.isEmpty(cardIdInfo)) {
            if ("身份证号码长度应该为15位或18位".equals(cardIdInfo)) {
                cardIdInfo = getString(R.string.fx_auth_enter_real_id);
            }
            ToastUtils.showShort(asActivity(), cardIdInfo);
            return false;
        }
        return true;
    }

    /**
     * Rules run in order: empty, length 4 to 16, then allowed characters. A rule for which
     * StringValidate.validate returns true counts as failed, and its message resource is shown.
     * Only the first failure is reported.
     */
    private boolean validateRealName(String realName) {
        boolean isValid = true;
        Integer tipTip = 0;
        List<ValidationRule> rules = new ArrayList();
        rules.add(new ValidationRule("isEmpty", Integer.valueOf(R.string.fx_auth_enter_real_name), new Object[]{realName}));
        rules.add(new ValidationRule(false, "validateLength", Integer.valueOf(R.string.fx_auth_real_name_length), realName, 4, 16));
        rules.add(new ValidationRule(false, "chineseAndLetterAndNumber", Integer.valueOf(R.string.fx_auth_reg_tip_not_realname), realName));
        Iterator iterator = rules.iterator();

        while(iterator.hasNext()) {
            ValidationRule rule = (ValidationRule)iterator.next();
            if (StringValidate.validate(rule)) {
                isValid = false;
                tipTip = (Integer)rule.value;
                break;
            }
        }

        if (!isValid) {
            ToastUtils.showShort(tipTip);
        }

        return isValid;
    }

    /**
     * Requires both the 11-length check and the format check. Empty input takes its own branch but
     * shows the same message.
     */
    private boolean validatePhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(R.string.fx_regpho_phonenumber_error);
            return false;
        } else if (PhoneNumberChecker.hasLength(phone, 11) && PhoneNumberChecker.isPhoneNumber(phone)) {
            return true;
        } else {
            ToastUtils.showShort(R.string.fx_regpho_phonenumber_error);
            return false;
        }
    }

    private boolean validateSmsCode(String code) {
        // The pattern alone accepts an empty string, so the separate emptiness test is what
        // requires at least one digit. For example, "1234" passes and "12a4" fails.
        if (!TextUtils.isEmpty(code) && code.matches("^[0-9]*$")) {
            return true;
        } else {
            ToastUtils.showShort(this, "");
            return false;
        }
    }

    private void showLoading(boolean show) {
        toggleProgress(show, 0);
    }

    /**
     * The dialog is built on the first show, and that call's theme sticks, so a later call with a
     * different theme reuses the first dialog. Hiding before any show does nothing.
     */
    private void toggleProgress(boolean show, int theme) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new LoadingDialogBuilder(this, theme).setCancelable(true).build();
            }
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending countdown ticks and the delayed finish are removed so they do not run against a
        // destroyed screen.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (authPresenter != null) {
            authPresenter.release();
            authPresenter = null;
        }
        dismissLoadingDialog();
    }

    @Override
    public void onPass() {
        showLoading(false);
        ToastUtils.showShort(R.string.fx_zm_auth_success);
        // For auth type 0 with the trigger extra, a pass does not close the screen. Instead it
        // shows progress and counts the call through countFailure.
        if (authType == 0) {
            if (!trigger) {
                finish();
            } else {
                toggleProgress(true, 0);
                countFailure(imgPath, preSetSongCount);
            }
        } else {
            finish();
        }
    }

    @Override
    public void onFail(int errorCode, String errorMsg) {
        if (!isFinishing()) {
            ToastUtils.showShort(asActivity(), errorMsg);
            showLoading(false);
        }
    }

    @Override
    public void onRetry() {
        showLoading(false);
    }

    /**
     * The arguments are not read; only the counter matters. Example: calls one to five do nothing,
     * and the sixth makes errorCount 6, which shows the error message and finishes.
     */
    private void countFailure(String picPath, int songCount) {
        ++errorCount;
        if (errorCount > 5) {
            showLoading(false);
            ToastUtils.showLong(R.string.fx_info_exception_message);
            finishSafely();
        }
    }

    private void finishSafely() {
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * The dialog is created on first use. A new image is loaded only when the dialog goes from
     * hidden to shown, so calling again while it is visible does not refetch.
     */
    private void showIdentifyCodeDialog() {
        if (this.identifyCodeDialog == null) {
            this.createIdentifyCodeDialog();
            this.identifyCodeDialog.show();
            this.loadVerifyCodeImage();
        } else if (!this.identifyCodeDialog.isShowing()) {
            this.identifyCodeDialog.show();
            this.loadVerifyCodeImage();
        }

        if (this.identifyCodeInput != null) {
            // The 100 ms delay lets the dialog attach its window before the keyboard is requested
            // for its input.
            this.identifyCodeInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SystemUtils.showSoftInput(FillInformationActivity.this.asActivity(), FillInformationActivity.this.identifyCodeInput);
                }
            }, 100L);
        }
    }

    private void dismissIdentifyCodeDialog() {
        if (this.identifyCodeDialog != null && this.identifyCodeDialog.isShowing()) {
            this.identifyCodeDialog.dismiss();
        }

    }

    /**
     * Builds the captcha dialog: 275 dp wide with wrap-content height (-2) and a fade animation.
     * The image reloads on tap, and OK resends the SMS with the typed text.
     */
    private void createIdentifyCodeDialog() {
        this.identifyCodeDialog = new Dialog(this, R.style.Dorvatia_Custom_Dialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.fx_identify_code_dialog, null);
        Window window = this.identifyCodeDialog.getWindow();
        window.setWindowAnimations(R.style.fx_dialog_show_fade);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = SystemUtils.dpToPx(this, 275.0F);
        lp.height = -2;
        window.setAttributes(lp);
        this.identifyCodeDialog.setContentView(dialogView);
        this.identifyCodeDialog.setCancelable(true);
        this.identifyCodeInput = (EditText)dialogView.findViewById(R.id.fx_identify_code_input);
        this.verifyCodeImage = (ImageView)dialogView.findViewById(R.id.fx_verify_code_img);
        this.verifyCodeImage.setOnClickListener(this);
        View btnOk = (View)dialogView.findViewById(R.id.fa_btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(FillInformationActivity.this.identifyCodeInput.getText())) {
                    // Without a loaded captcha the key is sent as an empty string, so the request
                    // still goes out.
                    FillInformationActivity.this.sendSmsCode(FillInformationActivity.this.identifyCodeInput.getText().toString(), FillInformationActivity.this.currentVerifyCode != null ? FillInformationActivity.this.currentVerifyCode.mVerifyKey : "");
                    FillInformationActivity.this.showLoadingToast();
                } else {
                    ToastUtils.showShort(FillInformationActivity.this.asActivity(), "");
                }

            }
        });
        View btnCancel = (View)dialogView.findViewById(R.id.fx_btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FillInformationActivity.this.identifyCodeDialog.dismiss();
            }
        });
        // Typed captcha text is cleared on every dismiss, whether by cancel, success or back, so a
        // reopened dialog starts empty.
        this.identifyCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                FillInformationActivity.this.identifyCodeInput.setText("");
            }
        });
    }

    /**
     * Fetches a new captcha image from VerifyCodeSender. Each callback clears the in-flight flag
     * before the finishing check, so a later tap can start a new request even if this one arrived
     * late.
     */
    private void loadVerifyCodeImage() {
        if (this.verifyCodeRepository == null) {
            this.verifyCodeRepository = new VerifyCodeSender();
        }

        if (!this.verifyCodeLoading) {
            this.verifyCodeLoading = true;
            this.verifyCodeRepository.sendVerifyCode("SmsCheckCode", 0, new VerifyCodeSender.VerifyCodeCallback() {
                @Override
                public void onCodeReceived(ImgVerifyCode codeData) {
                    FillInformationActivity.this.verifyCodeLoading = false;
                    // The key is stored even when the screen is finishing, so the OK button always
                    // pairs typed text with the newest image.
                    FillInformationActivity.this.currentVerifyCode = codeData;
                    if (!FillInformationActivity.this.isFinishing() && FillInformationActivity.this.verifyCodeImage != null) {
                        FillInformationActivity.this.verifyCodeImage.setImageBitmap(codeData.mVerifyCode);
                        FillInformationActivity.this.identifyCodeInput.setText("");
                    }
                }

                @Override
                public void onCodeFailed(int errorType) {
                    FillInformationActivity.this.verifyCodeLoading = false;
                    if (!FillInformationActivity.this.isFinishing()) {
                        // Only error type 0 swaps in the error placeholder image; other types
                        // leave the previous image in place.
                        if (errorType == 0) {
                            if (FillInformationActivity.this.verifyCodeImage != null) {
                                FillInformationActivity.this.verifyCodeImage.setImageResource(R.drawable.fx_img_verify_code_error);
                            }
                        }
                    }

                }

                @Override
                public void onNotLoggedIn() {
                    FillInformationActivity.this.verifyCodeLoading = false;
                    if (!FillInformationActivity.this.isFinishing()) {
                        ToastUtils.showShort(FillInformationActivity.this.asActivity(), "请检查你的网络");
                    }
                }
            });
        }
    }

    private void showLoadingToast() {
        if (this.loadingToast == null) {
            // A wrap-content popup that takes neither focus nor touches, so the dialog beneath it
            // stays usable.
            this.loadingToast = new PopupWindow(-2, -2);
            View view = View.inflate(this.asActivity(), R.layout.fx3_loading_toast_layout, null);
            this.loadingToast.setContentView(view);
            this.loadingToast.setFocusable(false);
            this.loadingToast.setTouchable(false);
            this.loadingToast.setOutsideTouchable(false);
            this.loadingToast.setBackgroundDrawable(new BitmapDrawable());
        }

        // The popup shows only when the progress dialog exists but is hidden and the captcha
        // dialog exists. It is anchored to the captcha window at gravity 80 (bottom), raised 20
        // dp.
        if (this.progressDialog != null && !this.progressDialog.isShowing() && this.identifyCodeDialog != null) {
            this.loadingToast.showAtLocation(this.identifyCodeDialog.getWindow().getDecorView(), 80, 0, -SystemUtils.dpToPx(this.asActivity(), 20.0F));
        }

    }

    private void dismissProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

    }

    private boolean isRealNameMode() {
        return this.authMode == 1 || this.authMode == 2;
    }

    // Drives the resend countdown of the SMS code button.
    private static class CountdownHandler extends Handler {
        /**
         * A weak reference, so queued delayed messages do not keep a closed activity in memory.
         * Messages that arrive after it is gone or finishing are ignored.
         */
        WeakReference<FillInformationActivity> activityRef;

        public CountdownHandler(FillInformationActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FillInformationActivity activity = (FillInformationActivity)this.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // Message 1 greys the button and starts ticking. Each message 2 decrements the
                // counter and queues -1 to redraw the label, then reschedules itself every second.
                // Starting from 60, the first tick shows 59, and the tick that reaches -1 queues
                // 0, which restores the button after about 60 seconds.
                switch(msg.what) {
                    case -1:
                        activity.getCodeButton.setText(activity.getResources().getString(R.string.fx_regpho_btn_regetcode_text) + activity.countdownSeconds);
                        break;
                    case 0:
                        activity.getCodeButton.setClickable(true);
                        activity.countdownSeconds = 60;
                        activity.getCodeButton.setTextColor(activity.getResources().getColor(R.color.fa_c_101010));
                        activity.getCodeButton.setText(activity.getResources().getString(R.string.fx_regpho_btn_getcode_text));
                        break;
                    case 1:
                        activity.getCodeButton.setClickable(false);
                        activity.getCodeButton.setTextColor(activity.getResources().getColor(R.color.fa_c_888888));
                        // Removing any pending tick first keeps a repeated message 1 from running
                        // two chains at double speed.
                        activity.handler.removeMessages(2);
                        activity.handler.sendEmptyMessage(2);
                        break;
                    case 2:
                        --activity.countdownSeconds;
                        activity.handler.sendEmptyMessage(-1);
                        if (activity.countdownSeconds < 0) {
                            // Message 0 is queued after -1, so its restored label replaces the
                            // last countdown text.
                            activity.handler.sendEmptyMessage(0);
                        } else {
                            activity.handler.removeMessages(2);
                            activity.handler.sendEmptyMessageDelayed(2, 1000L);
                        }
                        break;
                    case 3:
                        // Message 3 goes through the same failure counter as onPass, so it also
                        // counts toward the six-call limit.
                        activity.countFailure(activity.imgPath, activity.preSetSongCount);
                }

            }
        }
    }
}
