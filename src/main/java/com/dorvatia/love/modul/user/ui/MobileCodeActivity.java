/*
 * Runs the screen where a user types the six-digit SMS code sent to the mobile number in the
 * launching intent, using an in-app keyboard instead of the system one. A one-second timer posts
 * messages to a weakly held handler, which counts the button label down from 30 and then
 * re-enables the button so it can request a new code through SmsApi. When six digits are typed,
 * the code is either checked by SMS verification and then used as the password for a login, or
 * sent straight to a token login. On the token path, one error code opens an account picker, and
 * the chosen account id reruns the login. The network callbacks and the handler both read and
 * write the shared fields countdownSeconds, textBuilder and isRegister.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseNoNotificationActivity;
import com.dorvatia.love.common.loading.LoadingDialogBuilder;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.widget.FXInputEditText;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.user.auth.SmsApi;
import com.dorvatia.love.modul.user.entity.KgMultiAccountEntity;
import com.dorvatia.love.modul.user.entity.LoginState;
import com.dorvatia.love.modul.user.login.MultiAccountDialogHelper;
import com.dorvatia.love.modul.user.login2.LoginListener;
import com.dorvatia.love.modul.user.session.CodeInputListener;
import com.dorvatia.love.modul.user.session.KeyboardHelper;
import com.dorvatia.love.modul.user.session.LoadingHelper;
import com.dorvatia.love.modul.user.session.UserSession;
import com.dorvatia.love.modul.utils.JsonUtils;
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

public class MobileCodeActivity extends BaseNoNotificationActivity implements View.OnClickListener,
        CodeInputListener, LoadingHelper.LoadingListener {
    private FXInputEditText mobileCodeInput;
    /**
     * Builds the countdown label on each tick and is cleared on each submit, so both paths share
     * this one buffer.
     */
    private StringBuilder textBuilder;
    private String mobileNumber;
    /**
     * Seconds left before a resend is offered. The handler decrements it on each tick, and a
     * successful resend sets it back to 30.
     */
    private int countdownSeconds = 30;
    private TaskRegistry countdownTimer;
    private ManagedTask countdownTask;
    private CountdownHandler handler;
    /**
     * Used as the resend button: clicking it requests a new SMS code, and the countdown disables
     * it or enables it.
     */
    private Button loginButton;
    private Resources resources;
    private KeyboardHelper keyboardHelper;

    private SmsApi verifyCodeRequester;
    /**
     * When true, the entered code goes straight to token login instead of SMS verification. It is
     * read from the intent and then overwritten by the businessId of each successful resend.
     */
    private boolean isRegister;
    private LoadingHelper loadingHelper;
    private PopupWindow loadingPopup;
    private MultiAccountDialogHelper accountPicker;
    private boolean launchedFromThirdPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("");
        this.setContentView(R.layout.fx_mobile_code_activity);
        setHomeAsUpVisible(true);
        Intent intent = getIntent();
        if (intent != null) {
            launchedFromThirdPage = intent.getBooleanExtra("IS_LAUCH_FROM_THIRD_PAGE", false);
        }
        // showError builds the views and creates the handler, so it has to run before
        // startCountdown, whose ticks post to that handler and write to loginButton.
        showError();
        startCountdown();
        EventReporter.onEvent("qb_input_verificationcode_telephone_page_show");
    }

    private void showError() {
        loginButton = (Button) findViewWithClick(R.id.fx_login_button, this);
        handler = new CountdownHandler(this);
        textBuilder = new StringBuilder();
        Intent intent = getIntent();
        mobileNumber = intent.getStringExtra("key_mobile_number");
        isRegister = intent.getBooleanExtra("key_is_register", false);
        keyboardHelper = new KeyboardHelper(findViewById(R.id.fa_root_layout), asActivity());
        keyboardHelper.setListener(this);
        keyboardHelper.init();
        // Only numbers of at least 11 characters are shown, split into groups of 3, 4 and the
        // rest: "12345678901" becomes "123 4567 8901". The button is disabled only in this branch,
        // so a shorter number leaves it clickable.
        if (!TextUtils.isEmpty(mobileNumber) && mobileNumber.length() >= 11) {
            TextView numberView = (TextView) findViewById(R.id.mobile_number);
            String prefix = mobileNumber.substring(0, 3);
            String middle = mobileNumber.substring(3, 7);
            String suffix = mobileNumber.substring(7, mobileNumber.length());
            StringBuilder formatted = new StringBuilder();
            formatted.append(prefix).append(" ").append(middle).append(" ").append(suffix);
            numberView.setText(formatted.toString());
            loginButton.setEnabled(false);
        }
        mobileCodeInput = (FXInputEditText) findViewWithClick(R.id.mobile_code_input, this);
        mobileCodeInput.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != keyboardHelper) {
                    keyboardHelper.show();
                }
            }
        });
        // With the system keyboard suppressed, only keyboardHelper's keys reach the field.
        // Requesting focus and showing the cursor keep the caret visible anyway.
        hideSoftInput(mobileCodeInput.getEditText());
        mobileCodeInput.getEditText().requestFocus();
        mobileCodeInput.getEditText().setCursorVisible(true);
        mobileCodeInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // Submission fires on the change that makes the text exactly six characters long.
                // A userId of 0 means no account has been picked yet.
                if (!TextUtils.isEmpty(text) && text.length() == 6) {
                    submitVerifyCode(0);
                }
            }
        });
        getTopBar().getTopLeftImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobileCodeActivity.this.finish();
            }
        });
    }

    @Override
    public void onKeyInput(String string) {
        // The keyboard's cancel key arrives as its label string and hides the keyboard instead of
        // being typed. Any other key string is appended, and the cursor moves to the end.
        if (string.equals(getResources().getString(R.string.fa_fastlogin_mobile_code_cancel))) {
            if (null != keyboardHelper) {
                keyboardHelper.hide();
                return;
            }
        }
        if (null != mobileCodeInput) {
            if (TextUtils.isEmpty(mobileCodeInput.getText())) {
                mobileCodeInput.setText(string);
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append(mobileCodeInput.getText()).append(string);
                mobileCodeInput.setText(builder.toString());
            }
            mobileCodeInput.setSelection(mobileCodeInput.getText().length());
        }
    }

    @Override
    public void onDelete() {
        if (null != mobileCodeInput) {
            if (!TextUtils.isEmpty(mobileCodeInput.getText())) {
                // Removes the last character. An empty field is left unchanged.
                mobileCodeInput.setText(mobileCodeInput.getText().substring(0, mobileCodeInput.getText().length() - 1));
            }
        }
    }

    private void startCountdown() {
        if (countdownTimer == null) {
            countdownTimer = new TaskRegistry();
        }
        if (countdownTask == null) {
            countdownTask = new ManagedTask() {

                @Override
                public void run() {
                    handler.sendEmptyMessage(1);
                }
            };
        }
        // An initial delay of 0 makes the first tick show 30 at once, and the period is 1000 ms.
        // The task only sends message 1, so all label changes happen on the handler's thread.
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    private void stopCountdown() {
        if (countdownTask != null) {
            countdownTask.cancel();
            // Setting both fields to null lets a later startCountdown build fresh instances
            // instead of rescheduling a cancelled task.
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
        // Stopping the timer here ends the ticks that would otherwise keep posting to a handler
        // whose activity is gone.
        stopCountdown();
        if (null != loadingHelper && loadingHelper.isShowing()) {
            loadingHelper.dismiss();
        }
        dismissLoadingPopup();
        if (null != accountPicker) {
            accountPicker.dismiss();
        }
    }

    private void sendVerifyCode(String mobile, String token, String code) {
        if (verifyCodeRequester == null) {
            verifyCodeRequester = new SmsApi(this);
        }
        // Requests an SMS with type 5, while verification uses type 1. The token and code are null
        // on a plain button click and are filled in when LoadingHelper's dialog confirms a retry.
        verifyCodeRequester.sendSmsCode(mobile, 5, token, code, new SmsApi.SendCallback() {
            private boolean isActivityUnavailable() {
                return asActivity() == null || asActivity().isFinishing();
            }

            @Override
            public void onSuccess(int count, int businessId) {
                if (isActivityUnavailable()) {
                    return;
                }
                ToastUtils.showShort(R.string.fx_fastlogin_send_code_success);
                dismissLoadingPopup();
                if (null != loadingHelper) {
                    loadingHelper.dismiss();
                }
                // businessId 5 sets isRegister, which sends the next six-digit entry to
                // loginByToken instead of SMS verification.
                isRegister = businessId == 5;
                loginButton.setEnabled(false);
                // The timer keeps ticking after the count reaches zero, so setting the count back
                // to 30 restarts the countdown label without rescheduling.
                countdownSeconds = 30;
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (isActivityUnavailable()) {
                    return;
                }
                if (errorCode != 30709) {
                    ToastUtils.showShort(errorMsg);
                }
                // These codes open the LoadingHelper dialog; its onConfirm callback comes
                // back to this activity and resends with a token and code.
                if (errorCode == 30709 || errorCode == 20021 || errorCode == 20020) {
                    showLoadingDialog();
                }
                dismissLoadingPopup();
            }

            @Override
            public void onNotLoggedIn() {
                if (isActivityUnavailable()) {
                    return;
                }
                dismissLoadingPopup();
                com.dorvatia.love.core.ToastUtils.showShort(R.string.fx_fastlogin_no_network);
            }
        });
    }

    private void showLoadingDialog() {
        // Creates the LoadingHelper once and reuses it. It is shown only if not already visible,
        // so repeated failures do not stack dialogs.
        if (null == loadingHelper) {
            loadingHelper = new LoadingHelper(this, this);
            loadingHelper.show();
        } else if (!loadingHelper.isShowing()) {
            loadingHelper.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fx_login_button:
                // A plain resend carries no token or code. If the server answers with one of the
                // listed error codes, the dialog retry goes through onConfirm.
                sendVerifyCode(mobileNumber, null, null);
                break;
            case R.id.mobile_code_input:
                if (keyboardHelper != null) {
                    keyboardHelper.show();
                }
                break;
            default:
                break;
        }
    }

    private void submitVerifyCode(long userId) {
        showLoading();
        loginButton.setEnabled(false);
        textBuilder.delete(0, textBuilder.length());
        // Captured as final so the callbacks below submit the exact text that was present when six
        // digits were reached.
        final String code = mobileCodeInput.getText();
        // Unless isRegister is set or SETTING_B is 1, the SMS code is verified first, and the code
        // is then passed to registerWithCode as the password through message 2.
        if (!isRegister && ApiEndpoints.SETTING_B != 1) {
            if (verifyCodeRequester == null) {
                verifyCodeRequester = new SmsApi(this);
            }
            verifyCodeRequester.submitSmsCode(mobileNumber, 1, code, new SmsApi.SmsCallback() {
                @Override
                public void onSuccess() {
                    Message message = Message.obtain();
                    message.obj = code;
                    message.what = 2;
                    // Going through the handler runs registerWithCode on the handler's looper and drops
                    // the result if the activity has already started finishing.
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(String errorMsg) {
                    // Message 3 hides the loading view through the handler, so nothing happens if
                    // the activity is already finishing.
                    handler.sendEmptyMessage(3);
                    if (!TextUtils.isEmpty(errorMsg)) {
                        com.dorvatia.love.core.ToastUtils.showShort(errorMsg);
                    } else {
                        com.dorvatia.love.core.ToastUtils.showShort(R.string.fx_fastlogin_mobile_code_fault);
                    }
                }

                @Override
                public void onNotLoggedIn() {
                    hideLoading();
                    com.dorvatia.love.core.ToastUtils.showShort(R.string.fx_fastlogin_no_network);
                }
            });
        } else {
            // userId is 0 on the first attempt, or the id of the account chosen in the picker
            // after error 34175.
            UserSession.loginByToken(asActivity(), mobileNumber, code, false, userId, new LoginListener() {

                @Override
                public void onSuccess(LoginState loginState) {
                    if (!isDestroyedOrFinishing()) {
                        hideLoading();
                        if (!(asActivity() == null || asActivity().isFinishing())) {
                            finish();
                        }
                    }
                }

                @Override
                public void onError(int mValue, String msg, String mExtentInfo) {
                    if (!isDestroyedOrFinishing()) {
                        hideLoading();
                        // 34175: several accounts share this number, let the user pick one
                        if (mValue == 34175) {
                            showAccountList(mExtentInfo);
                        } else {
                            // With no server message, the error code is formatted into the
                            // fallback string resource.
                            ToastUtils.showShort(TextUtils.isEmpty(msg) ? getString(R.string.fx_login_failture, mValue) : msg);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    if (!isDestroyedOrFinishing()) {
                        hideLoading();
                        com.dorvatia.love.core.ToastUtils.showShort(R.string.fx_fastlogin_no_network);
                    }
                }
            });
        }
    }

    private void showAccountList(String info) {
        if (!TextUtils.isEmpty(info)) {
            try {
                // Expects an object holding an "info_list" array. A parse error is only logged, so
                // no picker appears, and the loading view has already been hidden by onError.
                JSONArray jsonArray = new JSONObject(info).getJSONArray("info_list");
                ArrayList<KgMultiAccountEntity> list = JsonUtils.parseList(jsonArray, KgMultiAccountEntity.class);
                if (null == accountPicker) {
                    accountPicker = new MultiAccountDialogHelper(asActivity());
                }
                // Choosing an account calls submitVerifyCode again with that id, which reads the
                // field text again and repeats the token login.
                accountPicker.fetchAndShow(list, new MultiAccountDialogHelper.MultiAccountCallback() {
                    @Override
                    public void onAccountSelected(long mValue) {
                        submitVerifyCode(mValue);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Keeps the system soft keyboard from opening when the field gets focus.
    public void hideSoftInput(EditText editText) {
        getWindow().setSoftInputMode(3);
        String methodName;
        // Picks the name of the reflective method by API level. Below level 14 there is no such
        // method, and setting the input type to TYPE_NULL blocks the system keyboard instead.
        if (Build.VERSION.SDK_INT >= 16) {
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= 14) {
            methodName = "setSoftInputShownOnFocus";
        } else {
            methodName = null;
        }
        if (methodName == null) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                Method method = EditText.class.getMethod(methodName, new Class[]{Boolean.TYPE});
                method.setAccessible(true);
                method.invoke(editText, new Object[]{false});
            } catch (NoSuchMethodException e) {
                // A missing method falls back to TYPE_NULL. The other reflection errors are only
                // logged, which leaves the field's keyboard behavior unchanged.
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
    public void onConfirm(String token, String code) {
        // Does nothing unless both the token and the code are non-empty. Otherwise it resends with
        // them and shows the progress popup over the dialog.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(code)) {
            sendVerifyCode(mobileNumber, token, code);
            showLoadingPopup();
        }
    }

    private void showLoadingPopup() {
        // The popup appears only while LoadingHelper's dialog is showing, anchored to that
        // dialog's decor view and raised by 20 dp converted to pixels. It is built once and
        // reused, and it is neither focusable nor touchable, so it does not take input from the
        // dialog.
        if (null != loadingHelper && loadingHelper.isShowing()) {
            if (loadingPopup == null) {
                loadingPopup = new PopupWindow(-2, -2);
                loadingPopup.setContentView(View.inflate(this, R.layout.fx3_loading_toast_layout, null));
                loadingPopup.setFocusable(false);
                loadingPopup.setTouchable(false);
                loadingPopup.setOutsideTouchable(false);
                loadingPopup.setBackgroundDrawable(new BitmapDrawable());
            }
            Dialog dialog = loadingHelper.getDialog();
            if (dialog != null) {
                loadingPopup.showAtLocation(dialog.getWindow().getDecorView(), 80, 0,
                        -SystemUtils.dpToPx(this, 20.0f));
            }
        }
    }

    /**
     * Safe to call when the popup was never created, which the resend callbacks rely on.
     */
    private void dismissLoadingPopup() {
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
    }

    public void registerWithCode(String userName, String password) {
        // When AppHelper's flag is off, no login is attempted: the loading view is hidden and the
        // network toast is shown.
        if (!AppHelper.isCustomFlagEnabled()) {
            hideLoading();
            ToastUtils.showShort(R.string.fx_fastlogin_no_network);
            return;
        }
        final Dialog dialog = new LoadingDialogBuilder(asActivity(), 0)
                .setMessage(getResources().getString(R.string.fx_fastlogin_registting)).setCancelable(true)
                .setCanceledOnTouchOutside(false).setShowProgress(true).create();
        // Logs in with the mobile number as the user name and the SMS code that was just verified
        // as the password.
        UserSession.loginKugou(asActivity(), userName, password, new LoginListener() {

            @Override
            public void onSuccess(LoginState loginState) {
                if (!isActivityUnavailable()) {
                    dialog.dismiss();
                    finish();
                }

            }

            @Override
            public void onError(int value, String message, String json) {
                if (!isActivityUnavailable()) {
                    dialog.dismiss();
                    hideLoading();
                    // An error whose message is "2001005" produces no toast, but the dialog and
                    // loading view are still dismissed.
                    if (!"2001005".equals(message)) {
                        ToastUtils.showShort(asActivity(), message);
                    }
                }
            }

            @Override
            public void onFinish() {
                // onFinish is reported as error -1 with a fixed network-check message, so it takes
                // the same dismiss, hide and toast path as onError.
                onError(-1, "请检查网络", "");
            }
        });
    }

    private boolean isActivityUnavailable() {
        return asActivity() == null || asActivity().isFinishing();
    }

    /**
     * Holds the activity through a WeakReference so pending ticks do not keep it alive, and
     * ignores every message once the activity is finishing.
     */
    private static class CountdownHandler extends Handler {
        private final WeakReference<MobileCodeActivity> activityRef;


        public CountdownHandler(MobileCodeActivity activity) {
            activityRef = new WeakReference<>(activity);
            // Stores the activity's Resources in its resources field as a side effect of
            // construction.
            activity.resources = activity.getResources();
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            final MobileCodeActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                switch (message.what) {
                    case 1:
                        if (activity.countdownSeconds > 0) {
                            activity.textBuilder.delete(0, activity.textBuilder.length());
                            // The post-decrement shows the current value and then lowers it: the
                            // first tick shows 30 and leaves 29. The 30th tick shows 1 and leaves
                            // 0. From the 31st tick, about 30 s after start, every tick shows the
                            // resend label and enables the button until a resend resets the count.
                            activity.textBuilder.append("获取验证码").append("(").append(activity.countdownSeconds--).append(")");
                            activity.loginButton.setText(activity.textBuilder);
                        } else if (activity.countdownSeconds == 0) {
                            activity.loginButton.setText("重新发送");
                            activity.loginButton.setEnabled(true);
                        }
                        break;
                    case 2:
                        // Message 2 carries the verified code in obj, which becomes the password
                        // for registerWithCode.
                        activity.registerWithCode(activity.mobileNumber, (String) message.obj);
                        break;
                    case 3:
                        activity.hideLoading();
                        break;
                }
            }
        }
    }
}
