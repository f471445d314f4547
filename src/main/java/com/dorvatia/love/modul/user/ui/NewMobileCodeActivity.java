/*
 * Runs the screen where a six-digit SMS code is typed on an in-app keypad, and where the code can
 * be sent again. onCreate reads the intent extras, wires the views and keypad, and starts a
 * one-second timer that posts message 1 to ActivityHandler, which counts the button label down and
 * then enables resending. Once six characters are entered, submitCode either logs in with the code
 * directly or first verifies it through SmsApi and then posts message 2, so the handler calls
 * registerWithCode. Some send failures open the LoadingHelper dialog, whose onConfirm resends with
 * its two values. onDestroy stops the timer and closes every dialog and popup.
 */
package com.dorvatia.love.modul.user.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseNoNotificationActivity;
import com.dorvatia.love.common.loading.LoadingDialogBuilder;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.widget.FXInputEditText;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.user.auth.SmsApi;
import com.dorvatia.love.modul.user.entity.KgMultiAccountEntity;
import com.dorvatia.love.modul.user.entity.LoginState;
import com.dorvatia.love.modul.user.login2.LoginListener;
import com.dorvatia.love.modul.user.login.MultiAccountDialogHelper;
import com.dorvatia.love.modul.user.session.CodeInputListener;
import com.dorvatia.love.modul.user.session.KeyboardHelper;
import com.dorvatia.love.modul.user.session.LoadingHelper;
import com.dorvatia.love.modul.user.session.UserSession;
import com.dorvatia.love.modul.utils.JsonUtils;
import com.dorvatia.love.modul.utils.StringUtils;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.core.common.http.multitask.timer.ManagedTask;
import com.zaltatro.dorvatia.core.common.http.multitask.timer.TaskRegistry;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callbacks: view clicks, keypad keys and deletes from KeyboardHelper, and
 * onConfirm from the LoadingHelper dialog.
 */
public class NewMobileCodeActivity extends BaseNoNotificationActivity implements
        View.OnClickListener, CodeInputListener, LoadingHelper.LoadingListener {
    private KeyboardHelper presenter;
    private ActivityHandler handler;
    private FXInputEditText codeInput;
    private Button loginButton;
    private String mobileNumber;
    private String kugouId;
    /**
     * Decremented once per timer tick by ActivityHandler and reset to 30 after each successful
     * send, which restarts the countdown on the timer that is already running.
     */
    private int countdownSeconds = 30;
    /**
     * Reused to build the button label; it is cleared before each rebuild so old text does not
     * pile up.
     */
    private StringBuilder textBuilder;
    /**
     * Starts from the intent extra and is overwritten after each successful send; it chooses the
     * login path in submitCode.
     */
    private boolean isRegister;

    private Resources resources;
    private SmsApi codeSender;
    private PopupWindow loadingPopup;
    private TaskRegistry countdownTimer;
    private ManagedTask countdownTask;
    private LoadingHelper loadingHelper;
    private boolean fromThirdPage = false;
    private MultiAccountDialogHelper accountSelector;
    private Dialog registerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        setContentView(R.layout.fx_mobile_code_activity);
        setHomeAsUpVisible(true);

        Intent intent = getIntent();
        if (intent != null) {
            // Missing extra or missing intent leaves the flag false.
            fromThirdPage = intent.getBooleanExtra(
                    "IS_LAUCH_FROM_THIRD_PAGE", false);
        }
        // Must run before startCountdown, because the timer task posts to handler and the handler
        // writes to loginButton, and both are created here.
        showError();
        // 开始计时
        startCountdown();
        EventReporter.onEvent(
                "qb_input_verificationcode_telephone_page_show");

    }

    /**
     * Despite its name, sets up the screen: it reads the extras, creates the handler and keypad,
     * shows the number or a generic tip, and hooks the code field so that six characters submit
     * it.
     */
    private void showError() {
        loginButton = (Button) findViewWithClick(R.id.fx_login_button, this);
        // 自定义Handler
        handler = new ActivityHandler(this);
        textBuilder = new StringBuilder();
        Intent intent = getIntent();
        mobileNumber = intent.getStringExtra("key_mobile_number");
        kugouId = intent.getStringExtra("key_mobile_kugouid");
        isRegister = intent.getBooleanExtra("key_is_register", false);
        presenter = new KeyboardHelper(findViewById(R.id.fa_root_layout),
                asActivity());
        presenter.setListener(this);
        presenter.init();
        // Numbers shorter than 11 characters get a generic tip; otherwise the number is split
        // 3-4-rest, so "12345678901" shows as "123 4567 8901".
        if (TextUtils.isEmpty(mobileNumber) || mobileNumber.length() < 11) {
            TextView mobileTextView = (TextView) findViewById(R.id.mobile_text);
            mobileTextView.setText(AppResources
                    .getString(R.string.fx_new_device_verify_tip));
        } else {
            TextView mobileView = (TextView) findViewById(R.id.mobile_number);
            mobileView.setText(mobileNumber.substring(0, 3) + " "
                    + mobileNumber.substring(3, 7) + " "
                    + mobileNumber.substring(7, mobileNumber.length()));
            // Only in the formatted-number branch is the button disabled until the countdown ends.
            loginButton.setEnabled(false);
        }
        // 验证码
        codeInput = (FXInputEditText) findViewWithClick(R.id.mobile_code_input,
                this);
        // 禁用软件盘
        codeInput.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null)
                    presenter.show();
            }
        });
        // Blocks the system keyboard so only the custom keypad feeds the field.
        disableSoftKeyboard(codeInput.getEditText());
        // 设置焦点
        codeInput.getEditText().requestFocus();
        codeInput.getEditText().setCursorVisible(true);
        codeInput
                .setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
                    @Override
                    public void onTextChanged(String text) {
                        // Submits automatically at exactly six characters, using kugouId as a long
                        // with 0 passed as the default.
                        if (!TextUtils.isEmpty(text) && text.length() == 6) {
                            submitCode(StringUtils.parseLongOrDefault(kugouId,
                                    0));
                        }
                    }
                });
        getTopBar().getTopLeftImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 软键盘键值
    @Override
    public void onKeyInput(String key) {
        // The cancel key hides the keypad and is not added to the text, as long as the keypad
        // helper exists.
        if (key.equals(getResources().getString(
                R.string.fa_fastlogin_mobile_code_cancel))) {
            if (presenter != null) {
                presenter.hide();
                return;
            }
        }
        if (codeInput != null) {
            // Appends the key to any existing text, then moves the cursor to the end so later keys
            // land after it.
            if (TextUtils.isEmpty(codeInput.getText())) {
                codeInput.setText(key);
            } else {
                codeInput
                        .setText(codeInput.getText() + key);

            }
            codeInput.setSelection(codeInput.getText().length());
        }
    }

    // 软键盘删除
    @Override
    public void onDelete() {
        // Removes the last character; an empty field is left unchanged.
        if (codeInput != null && !TextUtils.isEmpty(codeInput.getText())) {
            codeInput.setText(codeInput
                    .getText().substring(0,
                            codeInput.getText().length() - 1));
        }
    }

    /**
     * Holds the activity only weakly, so queued timer messages do not keep a closed activity in
     * memory.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<NewMobileCodeActivity> activityRef;

        public ActivityHandler(NewMobileCodeActivity activity) {
            activityRef = new WeakReference<NewMobileCodeActivity>(activity);
            activity.resources = activity.getResources();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NewMobileCodeActivity activity = activityRef.get();
            // Messages that arrive after the activity is collected or finishing are dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1:// 重试计时
                    // The label shows the value before decrementing, so ticks read 30, 29 ... 1;
                    // at 0 the label says resend and the button is enabled, and later ticks at 0
                    // just repeat that.
                    if (activity.countdownSeconds > 0) {
                        activity.textBuilder.delete(0,
                                activity.textBuilder.length());
                        activity.textBuilder.append("获取验证码(").append(
                                activity.countdownSeconds--).append(")");
                        activity.loginButton.setText(activity.textBuilder);

                    } else if (activity.countdownSeconds == 0) {
                        activity.loginButton.setText("重新发送");
                        activity.loginButton.setEnabled(true);
                    }
                    break;
                case 2:// 注册
                    // obj holds the code that passed SmsApi verification in submitCode.
                    String code = (String) msg.obj;
                    activity.registerWithCode(activity.mobileNumber, code);
                    break;
            }
        }

    }

    /**
     * Reuses the registry and task if they exist and fires the task at once, then every 1000 ms;
     * each run posts message 1 to the main-thread handler.
     */
    private void startCountdown() {
        if (countdownTimer == null)
            countdownTimer = new TaskRegistry();
        if (countdownTask == null) {
            countdownTask = new ManagedTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1);
                }
            };
        }
        countdownTimer.schedule(countdownTask, 0L, 1000L);

    }

    /**
     * Cancels the task and all scheduled work, then clears both fields so a later startCountdown
     * would build new ones.
     */
    private void stopCountdown() {
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancelAll();
            countdownTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopCountdown();
        if (loadingHelper != null && loadingHelper.isShowing()) {
            loadingHelper.dismiss();
        }
        dismissLoadingPopup();
        if (accountSelector != null) {
            accountSelector.dismiss();
        }
        if (registerDialog != null && registerDialog.isShowing()) {
            registerDialog.dismiss();
        }
    }

    // 发送短信验证码
    private void sendCode(String mobile, String userId, String captchakey,
                          String editText) {
        if (codeSender == null)
            codeSender = new SmsApi(this);
        codeSender.sendSmsCodeForUser(mobile, userId, 5, captchakey, editText
                , "", new SmsApi.SendCallback() {

            private boolean isActivityGone() {
                return asActivity() == null ||
                        asActivity().isFinishing();
            }

            @Override
            public void onSuccess(int count, int businessId) {
                if (isActivityGone()) {
                    return;
                }
                // On success, closes the popup and dialog, sets the register flag from the
                // returned business id, disables the button and resets the count to 30 so the
                // running timer counts down again.
                ToastUtils.showShort(R.string.fx_fastlogin_send_code_success);
                dismissLoadingPopup();
                if (loadingHelper != null)
                    loadingHelper.dismiss();
                isRegister = (businessId == 5);
                loginButton.setEnabled(false);
                countdownSeconds = 30;
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (isActivityGone()) {
                    return;
                }
                // Error 30709 shows no toast of its own. It and 20020 and 20021 open the
                // LoadingHelper dialog, whose input comes back through onConfirm.
                if (errorCode != 30709) {
                    ToastUtils.showShort(msg);
                }

                if (errorCode == 30709 || errorCode == 20021 || errorCode == 20020) {
                    showLoadingDialog();
                }
                // The popup is closed on every failure, whether or not the dialog opens.
                dismissLoadingPopup();
            }

            @Override
            public void onNotLoggedIn() {
                if (isActivityGone()) {
                    return;
                }
                dismissLoadingPopup();
                ToastUtils.showShort(R.string.fx_fastlogin_no_network);
            }
        });
    }

    /**
     * Created lazily with this activity as its listener, so the values typed into it come back
     * through onConfirm; an open dialog is not shown twice.
     */
    private void showLoadingDialog() {
        if (loadingHelper == null) {
            loadingHelper = new LoadingHelper(this, this);
            loadingHelper.show();
        } else if (!loadingHelper.isShowing()) {
            loadingHelper.show();
        }
    }

    @Override
    public void onClick(View v) {
        // The login button here resends the code rather than logging in; logging in happens when
        // six characters are typed.
        switch (v.getId()) {
            case R.id.fx_login_button:
                sendCode(mobileNumber, kugouId, null, null);
                break;

            case R.id.mobile_code_input:
                if (presenter != null) {
                    presenter.show();
                }
                break;

            default:
                break;
        }
    }

    //登陆
    private void submitCode(long userId) {
        // Shows loading and disables the button before the request; the code is read from the
        // field at this moment.
        showLoading();
        loginButton.setEnabled(false);
        textBuilder.delete(0, textBuilder.length());

        final String code = codeInput.getText();
        // Either path is taken: direct login with the code when the register flag is set or
        // CODE_LOGIN_MODE is 1, otherwise SMS verification followed by registerWithCode.
        if (isRegister || ApiEndpoints.CODE_LOGIN_MODE == 1) {
            UserSession.loginByToken(asActivity(), mobileNumber, code, false,
                    userId, new LoginListener() {

                        @Override
                        public void onSuccess(LoginState user) {
                            // Callbacks that arrive after the activity is destroyed or finishing
                            // are ignored.
                            if (isDestroyedOrFinishing()) {
                                return;
                            }

                            hideLoading();
                            if (asActivity() != null
                                    && !asActivity().isFinishing()) {

                                finish();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage,
                                              String json) {
                            if (isDestroyedOrFinishing()) {
                                return;
                            }
                            hideLoading();
                            // Error 34175 passes the JSON body on to the account picker; any other
                            // error shows its message, or a formatted failure text with the code
                            // if the message is empty.
                            if (errorCode == 34175) {
                                handleMultiAccount(json);
                            } else {
                                ToastUtils.showShort(TextUtils.isEmpty(errorMessage) ?
                                        getString(R.string.fx_login_failture, errorCode)
                                        : errorMessage);
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (isDestroyedOrFinishing()) {
                                return;
                            }

                            hideLoading();
                            ToastUtils.showShort(R.string.fx_fastlogin_no_network);
                        }
                    });
        } else {
            if (codeSender == null)
                codeSender = new SmsApi(this);
            // Verifies with type 1; on success the code goes to the handler as message 2 so
            // registerWithCode runs on the main thread.
            codeSender.submitSmsCode(mobileNumber, 1, code,
                    new SmsApi.SmsCallback() {
                        @Override
                        public void onSuccess() {
                            hideLoading();
                            Message message = Message.obtain();
                            message.obj = code;
                            message.what = 2;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onFailure(String msg) {
                            // 验证码输入错误
                            hideLoading();
                            handler.sendEmptyMessage(3);
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.showShort(msg);
                            } else {
                                ToastUtils
                                        .showShort(R.string.fx_fastlogin_mobile_code_fault);
                            }
                        }

                        @Override
                        public void onNotLoggedIn() {
                            hideLoading();
                            ToastUtils.showShort(R.string.fx_fastlogin_no_network);
                        }
                    });
        }
    }

    /**
     * Reads the "info_list" array from the error body into account entities and shows the picker;
     * choosing an account calls submitCode again with that id, which reads the field text again.
     * Empty JSON does nothing, and a parse error is only printed.
     */
    private void handleMultiAccount(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            JSONArray array = object.getJSONArray("info_list");
            ArrayList<KgMultiAccountEntity> list = JsonUtils.parseArray(array,
                    KgMultiAccountEntity.class);
            if (accountSelector == null)
                accountSelector = new MultiAccountDialogHelper(
                        asActivity());
            accountSelector.fetchAndShow(list,
                    new MultiAccountDialogHelper.MultiAccountCallback() {
                        @Override
                        public void onAccountSelected(long kugouId) {
                            NewMobileCodeActivity.this.submitCode(kugouId);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 禁用系统软件盘
    public void disableSoftKeyboard(EditText editText) {
        // Hides the system keyboard through the window mode, then turns off show-on-focus by
        // reflection for API 14 and up, and uses TYPE_NULL input below 14 or if the method is not
        // found; other reflection errors are only printed.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        String methodName = null;
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= 16) {
            methodName = "setShowSoftInputOnFocus";
        } else if (currentApiVersion >= 14) {
            methodName = "setSoftInputShownOnFocus";
        }
        if (methodName == null) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> clazz = EditText.class;
            Method method = null;
            try {
                method = clazz.getMethod(methodName, boolean.class);
                method.setAccessible(true);
                method.invoke(editText, false);
            } catch (NoSuchMethodException e) {
                editText.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConfirm(String vdCode, String numCode) {
        // Both values are needed; if either is empty, nothing is sent. The popup then appears over
        // the still-open dialog.
        if (TextUtils.isEmpty(vdCode) || TextUtils.isEmpty(numCode)) {
            return;
        }
        sendCode(mobileNumber, kugouId, vdCode, numCode);
        showLoadingPopup();
    }

    /**
     * Shows only while the LoadingHelper dialog is open; it is built once, cannot take focus or
     * touches, and sits at the bottom of the dialog's window raised by 20 dp converted to pixels.
     */
    private void showLoadingPopup() {
        if (loadingHelper == null || !loadingHelper.isShowing()) {
            return;
        }
        if (loadingPopup == null) {
            loadingPopup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setContentView(View.inflate(this, R.layout.fx3_loading_toast_layout, null));
            loadingPopup.setFocusable(false);
            loadingPopup.setTouchable(false);
            loadingPopup.setOutsideTouchable(false);
            loadingPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        Dialog loadingDialog = loadingHelper.getDialog();
        if (loadingDialog != null) {
            loadingPopup.showAtLocation(loadingDialog.getWindow().getDecorView(),
                    Gravity.BOTTOM,
                    0,
                    -SystemUtils.dpToPx(this, 20.0F));
        }
    }

    private void dismissLoadingPopup() {
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
    }

    /**
     * When AppHelper.isCustomFlagEnabled returns false, only the no-network toast is shown.
     * Otherwise a cancelable loading dialog is created and shown, and stored in registerDialog so
     * onDestroy can close it, and the login request is sent.
     */
    public void registerWithCode(String userName, String captchaKey) {
        if (!AppHelper.isCustomFlagEnabled()) {
            ToastUtils.showShort(R.string.fx_fastlogin_no_network);
            return;
        }
        final Dialog loadingDialog = new LoadingDialogBuilder(asActivity(), 0)
                .setMessage(getResources().getString(
                        R.string.fx_fastlogin_registting)).setCancelable(true)
                .setCanceledOnTouchOutside(false).setShowOnCreate(true).create();
        registerDialog = loadingDialog;

        UserSession.loginKugou(asActivity(), userName, captchaKey,
                new LoginListener() {
                    @Override
                    public void onSuccess(LoginState user) {
                        if (isActivityGone()) {
                            return;
                        }
                        loadingDialog.dismiss();
                        finish();

                    }

                    @Override
                    public void onError(int errorCode, String errorMsg, String json) {
                        if (isActivityGone()) {
                            return;
                        }
                        loadingDialog.dismiss();
                        // An error message equal to "2001005" closes the dialog without a toast.
                        if (!"2001005".equals(errorMsg)) {
                            ToastUtils.showShort(asActivity(), errorMsg);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Routes through onError with code -1 so the dialog is dismissed the
                        // same way.
                        onError(-1, "请检查网络", "");
                    }
                });
    }

    /**
     * True when there is no activity or it is finishing; callbacks use it to skip UI work.
     */
    private boolean isActivityGone() {
        return asActivity() == null || asActivity().isFinishing();
    }
}
