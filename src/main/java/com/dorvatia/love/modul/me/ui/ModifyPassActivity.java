/*
 * Lets a logged-in user set or change a password. onCreate reads the SET_OR_MODIFY_KEY extra into
 * mode and marks the window FLAG_SECURE, then either sends a user who is not logged in to login or
 * builds the form. Every edit in the three fields re-runs showError, whose ordered rules decide
 * whether the confirm button is enabled. A click that passes the throttle runs submit, which
 * checks the inputs locally, MD5-hashes them and calls one of two session requests chosen by mode.
 * onActivityResult for request code 123 builds the form if the user is now logged in, or closes
 * the screen otherwise.
 */
package com.dorvatia.love.modul.me.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.dorvatia.love.MainFrameActivity;
import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.common.loading.LoadingDialogBuilder;
import com.dorvatia.love.common.pair.Pair;
import com.dorvatia.love.common.utils.StringValidate;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.utils.ValidationRule;
import com.dorvatia.love.common.widget.FXInputEditText;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.modul.me.picker.ChangePasswordRequest;
import com.dorvatia.love.modul.me.picker.ChangePayPasswordRequest;
import com.dorvatia.love.modul.me.picker.PasswordValidator;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.entity.LoginInfo;
import com.dorvatia.love.modul.utils.Md5Utils;
import com.zaltatro.common.AppHelper;

import org.json.JSONObject;

public class ModifyPassActivity extends BaseUIActivity implements TextWatcher,
        FXInputEditText.OnFocusChangedListener, View.OnClickListener {

    ///ui
    private Dialog submitLoadingDialog;
    private FXInputEditText oldPassEdit;//旧密码输入框
    private FXInputEditText newPassEdit;//新密码输入框
    private FXInputEditText confirmPassEdit;//确认密码输入框
    private View confirmButton;

    /**
     * Falls back to 2222 when the extra is absent. Only the value 1111 changes behaviour: it hides
     * the old-password row, leaves out that row's empty check and sends submit through
     * changePayPassword. Any other value takes the change-password path.
     */
    private int mode = 2222;
    private View setPwdTitle;
    private View oldPwdLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mode = intent.getIntExtra("SET_OR_MODIFY_KEY", 2222);
        // FLAG_SECURE keeps the window contents out of screenshots and the recent-apps thumbnail
        // while passwords may be shown in plain text.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // Without a session the views are never built, so the field and button references stay
        // null until onActivityResult calls initViews. showLogin runs only on a fresh start, not
        // when the activity is recreated from saved state.
        if (!UserSession.isLoggedIn()) {
            if (savedInstanceState == null) {
                AppHelper.showLogin(asActivity());
            }
            return;
        }
        initViews();
    }

    /**
     * Can run twice, once from onCreate and again from onActivityResult after a login. Each run
     * inflates the layout again and registers the listeners on the new views.
     */
    private void initViews() {
        setHomeAsUpVisible(true);
        setTopBarTitle("密码管理");
        setContentView(R.layout.cp_modify_pass_activity);
        oldPassEdit = (FXInputEditText) findView(R.id.fx_old_pass);
        newPassEdit = (FXInputEditText) findView(R.id.fx_new_pwd);
        confirmPassEdit = (FXInputEditText) findView(R.id.fx_confirm_pass_txt);
        setPwdTitle = findView(R.id.cp_set_pwd_title);
        oldPwdLayout = findView(R.id.cp_old_pwd_layput);
        // In mode 1111 the old-password row is hidden and a heading for setting a password is
        // shown in its place.
        if (mode == 1111) {
            setPwdTitle.setVisibility(View.VISIBLE);
            oldPwdLayout.setVisibility(View.GONE);
        } else {
            setPwdTitle.setVisibility(View.GONE);
            oldPwdLayout.setVisibility(View.VISIBLE);
        }

        // One checkbox switches all three fields together between plain text and masked dots.
        CheckBox showPassCB = (CheckBox) findView(R.id.fx_cb_show_pass);
        showPassCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    oldPassEdit.getEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPassEdit.getEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmPassEdit.getEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    oldPassEdit.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPassEdit.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmPassEdit.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        confirmButton = findViewWithClick(R.id.fx_confirm_modify_pass_btn, this);

        // All three watchers point at this activity, so an edit in any field re-evaluates the
        // rules for all of them.
        oldPassEdit.getEditText().addTextChangedListener(this);
        newPassEdit.getEditText().addTextChangedListener(this);
        confirmPassEdit.getEditText().addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        // When ClickThrottle rejects the click, nothing happens, so a rejected click cannot start
        // a second request.
        if (!ClickThrottle.acceptClick1s()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.fx_confirm_modify_pass_btn) {
            submit();
        }
    }

    /**
     * Runs its checks in a fixed order, and the first failure shows a toast and stops:
     * confirmation mismatch, new equal to old, characters other than letters and digits, then
     * PasswordValidator. Only the old password is trimmed. For example, old "abc123" and new
     * "abc123" with a matching confirmation stop at the second check.
     */
    private void submit() {
        String oldPass, newPass, newConfirmPass;
        oldPass = oldPassEdit.getText().trim();
        newPass = newPassEdit.getText();
        newConfirmPass = confirmPassEdit.getText();
        if (!newPass.equals(newConfirmPass)) {
            ToastUtils.showLong(asActivity(),
                    getString(R.string.fx_register_input_pass_not_right));
            return;
        }
        if (oldPass.equals(newPass)) {
            ToastUtils.showLong(asActivity(), "新密码不能与旧密码相同");
            return;
        }


        if (!StringValidate.lettersAndNumbers(newPass)) {
            ToastUtils.showLong(asActivity(),
                    getString(R.string.fx_register_input_pass_only_letter_number));
            return;
        }

        if (!PasswordValidator.isValid(newPass)) {
            ToastUtils.showLong(asActivity(), getString(R.string.fx_register_input_pass_not_valid));
            return;
        }
        oldPassEdit.clearFocus();
        newPassEdit.clearFocus();
        confirmPassEdit.clearFocus();
        String oldPassMd5, newPassMd5;
        // The request receives MD5 hashes, never the typed text.
        oldPassMd5 = Md5Utils.md5(oldPass);
        newPassMd5 = Md5Utils.md5(newPass);
        showSubmitLoading();

        if (mode == 1111) {
            // Sends only the new hash together with the account id and user signature. Success is
            // judged by a non-empty token in the reply, not by the fact that onSuccess was called.
            com.dorvatia.love.modul.user.session.UserSession.changePayPassword(this, UserSession.getAccountId(),
                    UserSession.getUserSig(),
                    newPassMd5, new ChangePayPasswordRequest.ResultCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            // Each callback exits early once the activity is destroyed or
                            // finishing, so it never touches views or dialogs that are already
                            // gone.
                            if (isDestroyedOrFinishing()) {
                                return;
                            }
                            String msg;
                            // A null body or a missing or empty token takes the failure message.
                            // Both branches then reach the same dismiss, toast, RESULT_OK and
                            // finish.
                            if (data == null ||
                                    TextUtils.isEmpty(data.optString("token"))) {

                                msg = "设置密码失败";
                            } else {
                                //修改成功
                                String token = data.optString("token");
                                // The new token goes to three places in order: the loaded
                                // LoginInfo, the in-memory account through setAccount, and storage
                                // through persistUser.
                                LoginInfo loginInfo = com.dorvatia.love.modul.user.session.UserSession.loadUser(asActivity());
                                loginInfo.setToken(token);
                                UserSession.setAccount(UserSession.getAccountId(), UserSession.getUserNick(), token);
                                com.dorvatia.love.modul.user.session.UserSession.persistUser(asActivity(), loginInfo);
                                msg = "设置密码成功";
                            }

                            dismissLoading();
                            Toast.makeText(ModifyPassActivity.this, msg,
                                    Toast.LENGTH_SHORT).show();
                            setResult(Activity.RESULT_OK);
                            ModifyPassActivity.this.finish();
                        }

                        @Override
                        public void onError(int code, String msg) {
                            if (isDestroyedOrFinishing()) {
                                return;
                            }

                            // A null or empty server message falls back to a fixed failure text.
                            // The activity stays open with the form filled in.
                            if (!"".equals(msg) && msg != null) {
                                ToastUtils.showLong(asActivity(), msg);
                            } else {
                                ToastUtils.showLong(asActivity(), "设置密码失败");
                            }
                            dismissLoading();
                        }
                    });

        } else {
            // Sends the account id with the old and new hashes. This callback does not inspect the
            // reply, so any onSuccess counts as a changed password.
            com.dorvatia.love.modul.user.session.UserSession.fetchUserInfo(this, UserSession.getAccountId(),
                    oldPassMd5,
                    newPassMd5, new ChangePasswordRequest.ResultCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {

                            if (isDestroyedOrFinishing()) {
                                return;
                            }
                            // A successful change ends the session in this order: log out, restart
                            // MainFrameActivity with NEW_TASK, CLEAR_TOP and no animation, open
                            // login, then finish with RESULT_OK.
                            AppHelper.logoutUser(ModifyPassActivity.this.asActivity());

                            Intent intent = new Intent(asActivity(),
                                    MainFrameActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_NO_ANIMATION);

                            startActivity(intent);
                            dismissLoading();


                            AppHelper.showLogin(asActivity());

                            Toast.makeText(ModifyPassActivity.this, "修改密码成功，请重新登录",
                                    Toast.LENGTH_SHORT).show();
                            setResult(Activity.RESULT_OK);
                            ModifyPassActivity.this.finish();
                        }

                        @Override
                        public void onError(int code, String msg) {

                            if (isDestroyedOrFinishing()) {
                                return;
                            }
                            // Code 30730 replaces whatever the server sent with the fixed
                            // original-password-wrong text.
                            if (code == 30730) {
                                msg = "原密码错误";
                            }

                            if (!"".equals(msg) && msg != null) {
                                ToastUtils.showLong(asActivity(), msg);
                            } else {
                                ToastUtils.showLong(asActivity(), "修改密码失败");
                            }

                            dismissLoading();

                        }
                    });
        }
    }

    //event
    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {

    }

    /**
     * Re-evaluates the rules on every keystroke, so the button state follows the fields as the
     * user types.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateButtonState();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Enables the button only when showError reports that no rule fired. The returned boolean is
     * true when a rule fired, and the callers here ignore it.
     */
    private boolean updateButtonState() {
        Pair<Boolean, Integer> result = showError();
        if (!result.getFirst()) {
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
        }
        return !result.getFirst();
    }

    /**
     * Shows nothing itself. It returns (true, 0) when no rule fires, or otherwise (false, the
     * message id of the first rule that fired). The rules are tried in order and the loop stops at
     * the first hit, so in the default mode, with both the old and new fields empty, the
     * old-password message id is returned.
     */
    public Pair<Boolean, Integer> showError() {
        String oldPass, newPass, confirmpass;
        oldPass = oldPassEdit.getText();
        newPass = newPassEdit.getText();
        confirmpass = confirmPassEdit.getText();
        boolean valid = true;
        Integer errorTextId = 0;
        ValidationRule[] rules;
        // The old field is hidden in mode 1111, so the list has no empty check for it.
        if (mode == 1111) {

            rules = new ValidationRule[]{
                    new ValidationRule("isEmpty", R.string.fx_reg_modify_new_pass_null, new Object[]{newPass}),
                    new ValidationRule(false, "validateLength", R.string.fx_reg_tip_pwd_length, new Object[]{newPass, 6, 16}),
                    new ValidationRule("isEmpty", R.string.fx_reg_tip_pwd_confirm_null, new Object[]{confirmpass}),};

        } else {

            rules = new ValidationRule[]{
                    new ValidationRule("isEmpty", R.string.fx_reg_modify_old_pass_null, new Object[]{oldPass}),
                    new ValidationRule("isEmpty", R.string.fx_reg_modify_new_pass_null, new Object[]{newPass}),
                    new ValidationRule(false, "validateLength", R.string.fx_reg_tip_pwd_length, new Object[]{newPass, 6, 16}),
                    new ValidationRule("isEmpty", R.string.fx_reg_tip_pwd_confirm_null, new Object[]{confirmpass}),};

        }
        for (ValidationRule rule : rules) {
            // StringValidate.validate returning true means the rule fired, in other words the
            // input is invalid.
            if (StringValidate.validate(rule)) {
                errorTextId = (Integer) rule.value;
                valid = false;
                break;
            }
        }
        return new Pair<>(valid, errorTextId);
    }

    /**
     * Also re-evaluates the rules when a field loses focus.
     */
    @Override
    public void onFocusChanged(View v, boolean hasFocus) {
        if (!hasFocus) {
            updateButtonState();
        }
    }

    /**
     * Hides the keyboard only while the swipe offset is strictly between 0.5 and 0.6, which is
     * partway through a swipe, instead of at every scroll step.
     */
    @Override
    public void onSlideScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onSlideScrolled(position, positionOffset, positionOffsetPixels);
        float delta = Math.abs(positionOffset);
        if (delta > 0.5f && delta < 0.6f) {
            SystemUtils.hideSoftInput(this);
        }
    }

    /**
     * Both result callbacks and onActivityResult close the screen through this method, so the
     * keyboard is hidden before the activity leaves.
     */
    @Override
    public void finish() {
        SystemUtils.hideSoftInput(this);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the login screen returns, the form is built only if login succeeded; otherwise the
        // activity closes with no transition animation.
        if (requestCode == 123) {

            //已登陆
            if (UserSession.isLoggedIn()) {
                initViews();
            } else {
                this.finish();
                this.overridePendingTransition(0, 0);
            }

        }
    }

    private void dismissLoading() {
        if (submitLoadingDialog != null) {
            submitLoadingDialog.dismiss();
        }
    }

    /**
     * The dialog can be cancelled by the back key or by a touch outside it, and dismissing it does
     * not stop the request already sent.
     */
    private void showSubmitLoading() {
        if (submitLoadingDialog == null) {
            submitLoadingDialog = new LoadingDialogBuilder(asActivity(), 0)
                    .setCancelable(
                            true).setCanceledOnTouchOutside(true).create();
        }
        submitLoadingDialog.show();
    }

}
