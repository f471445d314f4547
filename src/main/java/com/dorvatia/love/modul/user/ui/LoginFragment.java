/*
 * Lets a user sign in with an account name and password, prefilling the newest saved account and
 * offering a dropdown of other saved accounts. A login click validates both fields, then
 * startLogin either reuses the stored MD5 hash or hashes the typed password, attaches any
 * verify-code ticket, and passes AccountLoginParams to LoginManager. The listener's onError sends
 * each error code to one of several paths: the password dialog, an image or web verify code, or an
 * SMS login through SmsApi with an optional slide verification. The loggingIn flag blocks clicks
 * and repeat submits until a listener callback clears it. The two onEventMainThread methods switch
 * the loading state and the policy flag from CodeEvent and VisibilityEvent.
 */
package com.dorvatia.love.modul.user.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseFragment;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.common.pair.Pair;
import com.dorvatia.love.common.utils.DialogUtils;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.verifycode.entity.ThirdVerifyInfo;
import com.dorvatia.love.common.widget.FXInputEditText;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.user.adapter.RecentUserAdapter;
import com.dorvatia.love.modul.user.auth.SmsApi;
import com.dorvatia.love.modul.user.auth.VerifyCodeSender;
import com.dorvatia.love.modul.user.entity.ImgVerifyCode;
import com.dorvatia.love.modul.user.entity.LoginState;
import com.dorvatia.love.modul.user.entity.RecentUserInfo;
import com.dorvatia.love.modul.user.event.CodeEvent;
import com.dorvatia.love.modul.user.event.VisibilityEvent;
import com.dorvatia.love.modul.user.login2.LoginListener;
import com.dorvatia.love.modul.user.login2.LoginManager;
import com.dorvatia.love.modul.user.login2.params.AccountLoginParams;
import com.dorvatia.love.modul.user.session.LoadingHelper;
import com.dorvatia.love.modul.user.session.RecentUserStore;
import com.dorvatia.love.modul.utils.DialogHelper;
import com.dorvatia.love.modul.utils.Md5Utils;
import com.zaltatro.common.AppHelper;

import java.util.List;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 账号输入框
     */
    private FXInputEditText usernameEdit;

    private FXInputEditText passwordEdit;

    private Button loginButton;

    /**
     * 用户箭头
     */
    private ImageView arrowIcon;

    /**
     * 使用记录的用户layout
     */
    private View userListLayout;

    /**
     * "使用记录"的用户列表
     */
    private ListView userListView;

    /**
     * 清除密码按钮
     */
    private ImageView clearPwdIcon;

    /**
     * 忘记密码
     */
    private View forgetPwdView;

    /**
     * 验证码
     */
    private ImageView verifyCodeImage;

    /**
     * 验证码输入
     */
    private EditText verifyCodeEdit;

    /**
     * Created the first time the dropdown opens in toggleUserList and null until then; its click
     * listener is this fragment, so the delete branch of onClick only runs once it exists.
     */
    private RecentUserAdapter recentUserAdapter;

    /**
     * 是否需要填充密码
     */
    private boolean autoFillPassword;

    /**
     * Starts true and is overwritten by each non-null VisibilityEvent; while false, the login
     * button only shows the policy toast.
     */
    private boolean agreePolicy = true;

    /**
     * Set in startLogin and cleared by each LoginListener callback; while true, onClick ignores
     * every click and startLogin returns at once.
     */
    private boolean loggingIn = false;

    /**
     * Built lazily on the first loadVerifyCode call and reused afterwards.
     */
    private VerifyCodeSender verifyCodeLoader;

    /**
     * True while a verify-code request is outstanding; loadVerifyCode drops new requests until one
     * of its three callbacks clears it.
     */
    private boolean verifyCodeLoading;

    /**
     * Latest image or web verify code; startLogin reads its key and ticket from here, and
     * dismissVerifyCodeDialog resets it to null.
     */
    private ImgVerifyCode verifyCode;

    /**
     * 验证码弹框
     */
    private Dialog verifyDialog;

    /**
     * Full stored hash of the account picked or prefilled; only its first 16 characters go into
     * the password field, and startLogin compares against it. An empty string means no saved hash.
     */
    private String savedMd5Password = "";

    /**
     * Built on first use and shown only over the verify-code dialog.
     */
    private PopupWindow loadingPopup;

    /**
     * Read from the host intent; the value 2 stops fillRecentUser from prefilling a password.
     */
    private int loginSource;

    /**
     * Kept so onDestroy can unregister it from LoginManager; each login call replaces it.
     */
    private LoginListener loginCallback;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the hosting activity's intent, so the fragment must be attached before onCreate; a
        // missing extra gives 0.
        loginSource = getActivity().getIntent().getIntExtra("key.login.source", 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view itself.
        return inflater.inflate(R.layout.fx_account_login_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loginButton = (Button) view.findViewById(R.id.love_btn_login);
        loginButton.setOnClickListener(this);
        clearPwdIcon = (ImageView) view.findViewById(R.id.fx_clear_pwd);
        clearPwdIcon.setOnClickListener(this);

        forgetPwdView = view.findViewById(R.id.forget_pwd);
        forgetPwdView.setOnClickListener(this);

        view.findViewById(R.id.fx_accountlogin_layout).setOnClickListener(this);

        usernameEdit = (FXInputEditText) view.findViewById(R.id.fx_username_edit);
        usernameEdit.setText("");
        passwordEdit = (FXInputEditText) view.findViewById(R.id.fx_password_edit);
        passwordEdit.setText("");
        // Gives the inner EditText 70dp of right padding, so typed text stops short of the field's
        // right edge.
        passwordEdit.getEditText().setPadding(0, 0, SystemUtils.dpToPx(getContext(), 70.0F), 0);

        // The username clear icon empties all three inputs; the verify input exists only after the
        // verify dialog has been built.
        usernameEdit.setClearIconOnClickedListenter(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usernameEdit.setText("");
                passwordEdit.setText("");
                if (verifyCodeEdit != null) {
                    verifyCodeEdit.setText("");
                }
            }
        });

        // After a prefill, the first username edit wipes the filled password placeholder once and
        // drops the flag.
        usernameEdit.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (autoFillPassword) {
                    passwordEdit.setText("");
                    autoFillPassword = false;
                }
            }
        });

        userListLayout = view.findViewById(R.id.login_userlist_layout);
        userListView = (ListView) view.findViewById(R.id.login_users_listview);

        // The dropdown arrow appears only when the store returns a non-null list; that is also the
        // only place arrowIcon is assigned.
        if (hasRecentUsers()) {
            usernameEdit.setShowArrowIcon(true);
            arrowIcon = usernameEdit.getArrowIcon();
            arrowIcon.setOnClickListener(this);
        } else {
            usernameEdit.setShowArrowIcon(false);
        }

        // Focusing the username shows its clear icon only when text is present, and closes the
        // dropdown either way.
        FXInputEditText.OnFocusChangedListener onFocusChangedListener = new FXInputEditText.OnFocusChangedListener() {
            @Override
            public void onFocusChanged(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (usernameEdit.getText().length() > 0) {
                        usernameEdit.setShowClearIcon(true);
                    }
                    hideUserList();
                }
            }
        };

        usernameEdit.setOnFocusChangedListener(onFocusChangedListener);

        // The password clear icon shows only while the field is focused and non-empty.
        passwordEdit.setOnFocusChangedListener(new FXInputEditText.OnFocusChangedListener() {
            @Override
            public void onFocusChanged(View view, boolean hasFocus) {
                if (hasFocus) {
                    hideUserList();
                    //有内容的时候，才显示
                    if (passwordEdit.getText().length() > 0) {
                        clearPwdIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearPwdIcon.setVisibility(View.GONE);
                }
            }
        });

        // With the username listener below, this keeps the login button enabled only when both
        // fields hold text.
        passwordEdit.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (text.length() == 0) {
                    clearPwdIcon.setVisibility(View.GONE);
                    loginButton.setEnabled(false);
                } else {
                    clearPwdIcon.setVisibility(View.VISIBLE);
                    if (usernameEdit.getText().length() > 0) {
                        loginButton.setEnabled(true);
                    }
                }
            }
        });
        // Any username change also clears the password, so code that fills both fields sets the
        // username first and the password second.
        usernameEdit.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                passwordEdit.setText("");
                if (text.length() == 0) {
                    loginButton.setEnabled(false);
                } else {
                    if (passwordEdit.getText().length() > 0) {
                        loginButton.setEnabled(true);
                    }
                }
            }
        });

        // The prefill runs after all listeners are attached, so the button state they derive
        // matches the filled text.
        fillRecentUser();
        // Moves focus to the button so neither input starts out focused.
        loginButton.requestFocus();
        if (usernameEdit.getText().length() == 0 && passwordEdit.getText().length() == 0) {
            loginButton.setEnabled(false);
        }
    }

    private void fillRecentUser() {
        // Only the first entry of the store list is used for the prefill.
        List<RecentUserInfo> users = RecentUserStore.getRecentUsers();
        if (users != null) {
            RecentUserInfo user = users.get(0);
            usernameEdit.setText(user.getUsername());
            //来源不是 2 且有保存的密码时自动填充密码，否则移除该记录
            if (loginSource != 2
                    && !TextUtils.isEmpty(user.getMd5Password())) {
                // The field gets only a 16-character prefix of the hash as a placeholder, while
                // the full hash goes to savedMd5Password for startLogin.
                passwordEdit.setText(user.getMd5Password().substring(0, 16));
                savedMd5Password = user.getMd5Password();
                autoFillPassword = true;
                clearPwdIcon.setVisibility(View.GONE);
            } else {
                RecentUserStore.removeRecentUser(user.getUsername());
            }
        } else {
            autoFillPassword = false;
        }
    }

    private void hideUserList() {
        // Only acts when the list is visible, so repeated focus changes do nothing.
        if (userListLayout != null && userListLayout.getVisibility() == View.VISIBLE) {
            userListLayout.setVisibility(View.GONE);
            usernameEdit.hideSuggestions();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FXInputEditText v = usernameEdit;
        // INVISIBLE hides the username clear icon but keeps its layout space.
        v.getClearIcon().setVisibility(View.INVISIBLE);
    }

    public void onEventMainThread(CodeEvent codeEvent) {
        // Code 1 locks the form and code 2 unlocks it; other codes are ignored.
        if (codeEvent.code == 1) {
            showLoading();
        } else if (codeEvent.code == 2) {
            resetLoginState();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 matches the web verify popup opened in loadVerifyCode; its ticket is
        // copied into verifyCode and the login is retried, even when no ticket came back.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            //验证页返回的 ticket
            ThirdVerifyInfo thirdVerifyInfo = data.getParcelableExtra("result");
            if (thirdVerifyInfo != null) {
                if (verifyCode != null) {
                    verifyCode.setTicket(thirdVerifyInfo.ticket);
                }
            }
            startLogin();
        } else if ((requestCode == 3 || requestCode == 4)
                && resultCode == Activity.RESULT_OK) {
            // Codes 3 and 4 close the whole login activity on success.
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the last listener so a late login result does not reach this destroyed
        // fragment.
        if (loginCallback != null) {
            LoginManager.getInstance(getContext()).removeListener(loginCallback);
        }
        if (slideVerifyHelper != null && slideVerifyHelper.isShowing()) {
            slideVerifyHelper.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The one-second throttle runs first, then the in-flight check, so a click during login is
        // dropped without feedback.
        if (!ClickThrottle.acceptClick1s()) {
            return;
        }
        if (loggingIn) {
            return;
        }
        int id = v.getId();
        if (id == R.id.love_btn_login) {
            if (agreePolicy) {
                onLoginClicked();
            } else {
                ToastUtils.showShort(R.string.cp_login_policy_select_tips);
            }
        } else if (id == R.id.fx_clear_pwd) {
            passwordEdit.setText("");
        } else if (v == arrowIcon) {
            SystemUtils.hideSoftInput(getActivity());
            toggleUserList();
        } else if (id == R.id.fa_input_clean_img) {
            // The delete icon in a dropdown row carries its RecentUserInfo as the view tag.
            RecentUserInfo recentUserInfo = (RecentUserInfo) v.getTag();
            RecentUserStore.removeRecentUser(recentUserInfo.getUsername());
            // If the deleted account is the one currently typed, the inputs are emptied as well.
            if (recentUserInfo.getUsername().equals(usernameEdit.getText())) {
                usernameEdit.setText("");
                passwordEdit.setText("");
                if (verifyCodeEdit != null) {
                    verifyCodeEdit.setText("");
                }
            }
            recentUserAdapter.removeItem(recentUserInfo);

            // Deleting the last account hides both the dropdown and the arrow, and empties every
            // input.
            if (recentUserAdapter.getCount() == 0) {
                userListLayout.setVisibility(View.GONE);
                arrowIcon.setVisibility(View.GONE);
                passwordEdit.setText("");
                usernameEdit.setText("");
                if (verifyCodeEdit != null) {
                    verifyCodeEdit.setText("");
                }
            } else {
                recentUserAdapter.notifyDataSetChanged();
                //删除完重置下高度
                updateUserListHeight();
            }
            ToastUtils.showShort("删除成功");
        } else if (id == R.id.fx_accountlogin_layout) {
            SystemUtils.hideSoftInput(getActivity());
        } else if (id == R.id.fx_verify_code_img) {
            loadVerifyCode(0);
        } else if (id == R.id.fa_btn_ok) {//点击弹出框中的确定按钮
            if (TextUtils.isEmpty(verifyCodeEdit.getText().toString())) {
                ToastUtils.showShort(getActivity(), getString(R.string.fx_verify_code_null));
            } else {
                startLogin();
                showLoadingToast();
            }
        } else if (id == R.id.fx_btn_cancel) {
            dismissVerifyCodeDialog();
        } else if (id == R.id.forget_pwd) {
            AppHelper.openBrowserFull(getActivity(), ApiEndpoints.RESET_PWD_URL, "手机找回密码", false, true, false, true);
        }
    }

    private void toggleUserList() {
        // On the first open the adapter and item listener are built; on later opens the items are
        // reloaded from the store, so deletions made elsewhere show up.
        if (userListLayout.getVisibility() != View.VISIBLE) {
            if (recentUserAdapter == null) {
                List<RecentUserInfo> users = RecentUserStore.getRecentUsers();
                recentUserAdapter = new RecentUserAdapter(getContext(), users);
                recentUserAdapter.setClickListener(this);
                userListView.setAdapter(recentUserAdapter);
                userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (recentUserAdapter != null) {
                            RecentUserInfo recentUser = (RecentUserInfo) recentUserAdapter.getItem(position);
                            usernameEdit.setText(recentUser.getUsername());
                            // A picked account fills the username and the 16-character hash
                            // prefix, or clears the password and savedMd5Password when it has no
                            // hash.
                            if (!TextUtils.isEmpty(recentUser.getMd5Password())) {
                                passwordEdit.setText(recentUser.getMd5Password().substring(0, 16));
                                savedMd5Password = recentUser.getMd5Password();
                            } else {
                                passwordEdit.setText("");
                                savedMd5Password = "";
                            }
                            userListLayout.setVisibility(View.GONE);
                            // Flags the password as filled so a later username edit clears it,
                            // then closes the list and hides both clear icons.
                            autoFillPassword = true;
                            usernameEdit.hideSuggestions();
                            clearPwdIcon.setVisibility(View.GONE);
                            passwordEdit.setPassword(true);
                            usernameEdit.setShowClearIcon(false);
                        }
                    }
                });
            } else {
                recentUserAdapter.setItems(RecentUserStore.getRecentUsers());
            }
            updateUserListHeight();
            userListLayout.setVisibility(View.VISIBLE);
            userListLayout.requestFocus();

        } else {
            userListLayout.setVisibility(View.GONE);
        }

        // Closing or opening, the input's own suggestions are hidden so they do not overlap the
        // list.
        usernameEdit.hideSuggestions();
    }

    private void updateUserListHeight() {
        ViewGroup.LayoutParams layoutParam = userListLayout.getLayoutParams();
        int recentUserCount = recentUserAdapter.getCount();
        if (recentUserAdapter != null && recentUserCount > 0) {
            // The height is one input-row height times the count, capped at four rows; for
            // example, 6 accounts with a 48px row give 48 × 4 = 192px, and 2 accounts give 96px.
            layoutParam.height = (int) (getResources().getDimension(R.dimen.fa_login_edittext_height)
                    * (recentUserCount > 4 ? 4 : recentUserCount));
        } else {
            // With no accounts the layout collapses to zero height.
            layoutParam.height = 0;
        }
        userListLayout.setLayoutParams(layoutParam);
    }

    private void onLoginClicked() {
        // The first value of the pair says whether input passed, and the second is the string id
        // of the toast to show when it did not.
        Pair<Boolean, Integer> result = validateInput();
        if (result.getFirst()) {
            startLogin();
            SystemUtils.hideSoftInput(getActivity());
        } else {
            ToastUtils.showShort(result.getSecond());
        }
    }

    private LoadingHelper slideVerifyHelper;

    private void startLogin() {
        // The guard stops a second submit while a request is in flight; the flag is cleared only
        // by the listener callbacks.
        if (loggingIn) {
            return;
        }
        loggingIn = true;
        String username = usernameEdit.getText().trim();
        String password = passwordEdit.getText().trim();
        final String md5password;
        // If the field still holds the 16-character prefix of the saved hash, the full saved hash
        // is sent; any other text is hashed. For example, with a saved 32-character hash, an
        // untouched field matches and sends the saved hash, while one edited character fails the
        // check and is MD5-hashed. A typed 16-character password equal to that prefix is treated
        // the same as the placeholder.
        if (savedMd5Password.startsWith(password) && password.length()==16) {
            md5password = savedMd5Password;
        } else {
            md5password = Md5Utils.md5(password);
        }

        // Locks the form before the request is sent, so the listener callbacks must unlock it.
        showLoading();
        String ticket = "";
        String verifyKey = "";
        // Text typed in the verify dialog wins; the ticket from the web verify popup is used only
        // when that text is empty.
        if (verifyCodeEdit != null) {
            ticket = verifyCodeEdit.getText().toString();
        }
        if (verifyCode != null) {
            verifyKey = verifyCode.mVerifyKey;
        }
        if (TextUtils.isEmpty(ticket) && verifyCode != null) {
            ticket = verifyCode.getTicket();
        }

        login(username, md5password, ticket, verifyKey);
    }

    private void login(final String username, final String password, String ticket, String verifyKey) {
        final AccountLoginParams params = new AccountLoginParams(username, password);
        // The ticket and verify key are attached only together, and only when a ticket exists.
        if (!TextUtils.isEmpty(ticket)) {
            params.setTicket(ticket)
                    .setVerifyKey(verifyKey);
        }
        loginCallback = new LoginListener() {
            @Override
            public void onSuccess(LoginState state) {
                loggingIn = false;
                // The username and sent hash are saved before the finishing check, so the account
                // is recorded even when the screen is closing.
                RecentUserStore.saveRecentUser(username,password);
                if (isFinishingActivity()) {
                    return;
                }
                dismissVerifyCodeDialog();
                hideLoadingToast();
                getActivity().finish();
            }

            @Override
            public void onError(int errCode, String errMsg, String extras) {
                loggingIn = false;
                if (isFinishingActivity()) {
                    return;
                }
                // With no server message, a fallback string carrying the error code is used.
                if (android.text.TextUtils.isEmpty(errMsg)) {
                    errMsg = getString(R.string.fx_login_failture, errCode);
                }
                // Code 30702 shows the password dialog and closes the verify dialog; 20020 and
                // 20021 fetch a new image code with reason 0 and clear its input.
                if (errCode == 30702) {
                    showPasswordError();
                    dismissVerifyCodeDialog();
                } else if (errCode == 20021
                        || errCode == 20020) {
                    loadVerifyCode(0);
                    if (verifyCodeEdit != null) {
                        verifyCodeEdit.setText("");
                    }
                } else if (errCode == 30701
                        || errCode == 30709) {
                    // These two codes open the verify dialog, which also loads a new code.
                    showVerifyCodeDialog();
                } else if (errCode == 30791) {
                    // Reason 3 is passed unchanged to the verify-code request.
                    loadVerifyCode(3);
                } else if (errCode == 34175) {
                    // Code 34175 starts an SMS login for the name that was just submitted, without
                    // a ticket.
                    if (params != null && !TextUtils.isEmpty(params.getUserName())) {
                        fastLogin(params.getUserName(), null, null);
                    } else {
                        ToastUtils.showShort(getActivity(), errMsg);
                    }

                } else if (errCode == 30768) {
                    // For 30768 and 34216 the server's extras string is used as the account for
                    // the SMS path, and the message is shown only when extras is empty.
                    if (!TextUtils.isEmpty(extras)) {
                        fastLogin(extras, null, null);
                    } else {
                        ToastUtils.showShort(getActivity(), errMsg);
                    }
                } else if (errCode == 34216) {
                    if (!TextUtils.isEmpty(extras)) {
                        thirdLogin("", extras, null, null);
                    } else {
                        ToastUtils.showShort(getActivity(), errMsg);
                    }

                } else if (errCode == 30798) {
                    // Code 30798 opens the fast-login screen with 2 as its argument.
                    AppHelper.startFastLogin(getActivity(), 2);
                } else {
                    if (errCode != 30768
                            || errCode != 34216) {
                        ToastUtils.showShort(getActivity(), errMsg);
                    }
                    dismissVerifyCodeDialog();
                }
                // Every error branch ends by unlocking the form and hiding the loading popup.
                resetLoginState();
                hideLoadingToast();
            }

            @Override
            public void onFinish() {
                loggingIn = false;
                // onFinish shows the no-network message and unlocks the form.
                ToastUtils.showShort(getActivity(), getString(R.string.fa_common_user_modul_no_network));
                resetLoginState();
                hideLoadingToast();
            }
        };
        LoginManager.getInstance(getContext()).loginAccount(params, loginCallback);
    }

    private void showSlideVerify(final String openId, final String username) {
        // The helper and its confirm listener are built once, so the openId and username used on
        // confirm are the ones from the first call.
        if (slideVerifyHelper == null) {
            slideVerifyHelper = new LoadingHelper(getActivity(), new LoadingHelper.LoadingListener() {
                @Override
                public void onConfirm(String ticket, String verifyKey) {
                    // A confirm without both a ticket and a key does nothing. A null openId
                    // retries the SMS login; any other value, the empty string included, retries
                    // the account-bound send.
                    if (!TextUtils.isEmpty(ticket) && !TextUtils.isEmpty(verifyKey)) {
                        if (openId == null) {
                            fastLogin(username, ticket, verifyKey);
                        } else {
                            thirdLogin(openId, username, ticket, verifyKey);
                        }
                    }
                }
            });
            slideVerifyHelper.show();
        } else if (!slideVerifyHelper.isShowing()) {
            slideVerifyHelper.show();
        }
    }

    private void fastLogin(final String username, String ticket, String verifyKey) {
        SmsApi smsApi = new SmsApi(getContext());
        // The value 5 is sent as the business id; success opens the mobile-code screen and passes
        // whether the reply's business id is also 5.
        smsApi.sendSmsCode(username, 5, ticket, verifyKey, new SmsApi.SendCallback() {
            @Override
            public void onSuccess(int count, int businessId) {
                if (isFinishingActivity()) {
                    return;
                }
                if (slideVerifyHelper != null) {
                    slideVerifyHelper.dismiss();
                }
                AppHelper.startMobileCode(getActivity(), username, businessId == 5, false);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isFinishingActivity()) {
                    return;
                }
                // 30709 skips the toast. It, 20020 and 20021 open the slide verification, whose
                // confirm calls back here with a ticket and key.
                if (code != 30709) {
                    ToastUtils.showShort(msg);
                }
                if (code == 30709 || code == 20021
                        || code == 20020) {
                    showSlideVerify(null, username);
                }
            }

            @Override
            public void onNotLoggedIn() {
                if (isFinishingActivity()) {
                    return;
                }
                ToastUtils.showShort(getActivity().getResources().getString(R.string.fx_fastlogin_no_network));
            }
        });
    }

    private void thirdLogin(final String openId, final String username, String ticket, String verifyKey) {
        SmsApi smsApi = new SmsApi(getContext());
        // Called from onError with an empty openId, so a slide confirm comes back through this
        // method, because "" is not null.
        smsApi.sendSmsCodeForUser(openId, username, 5, ticket, verifyKey, "", new SmsApi.SendCallback() {
            @Override
            public void onSuccess(int count, int businessId) {
                if (isFinishingActivity()) {
                    return;
                }
                if (slideVerifyHelper != null) {
                    slideVerifyHelper.dismiss();
                }
                AppHelper.startNewMobileCode(getActivity(), username, businessId == 5, false);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isFinishingActivity()) {
                    return;
                }
                if (code != 30709) {
                    ToastUtils.showShort(msg);
                }
                if (code == 30709 || code == 20021
                        || code == 20020) {
                    showSlideVerify(openId, username);
                }
            }

            @Override
            public void onNotLoggedIn() {
                if (isFinishingActivity()) {
                    return;
                }
                ToastUtils.showShort(getActivity().getResources().getString(R.string.fx_fastlogin_no_network));
            }
        });
    }

    private boolean hasRecentUsers() {
        // Only checks for null, so an empty list still counts as having recent users.
        return RecentUserStore.getRecentUsers() != null;
    }

    @Override
    public void showLoading() {
        // Disables both inputs and the button while a request runs; resetLoginState reverses this.
        usernameEdit.setEnabled(false);
        passwordEdit.setEnabled(false);
        loginButton.setEnabled(false);

        loginButton.setText("登录中...");
    }

    /**
     * 重置按钮状态
     */
    public void resetLoginState() {
        // Re-enables the button whatever the field contents, until the next text change recomputes
        // it.
        usernameEdit.setEnabled(true);
        passwordEdit.setEnabled(true);
        loginButton.setEnabled(true);
        loginButton.setText(R.string.fa_login_btn_login);
    }

    public void onEventMainThread(VisibilityEvent visibilityEvent) {
        // A null event is ignored, so the policy flag keeps its last value.
        if (visibilityEvent != null) {
            this.agreePolicy = visibilityEvent.visible;
        }
    }

    /**
     * 校验输入
     */
    private Pair<Boolean, Integer> validateInput() {
        // A message id of 0 means the input passed; the username is checked before the password,
        // so only one message is reported.
        int msgId = 0;
        boolean pass = false;
        if (TextUtils.isEmpty(usernameEdit.getText())) {
            msgId = R.string.fx_reg_username_null;
        } else if (TextUtils.isEmpty(passwordEdit.getText())) {
            msgId = R.string.fx_reg_tip_pwd_null;
        } else {
            pass = true;
        }
        return new Pair<Boolean, Integer>(pass, msgId);
    }

    /**
     * 验证码
     */
    private void showVerifyCodeDialog() {
        // The dialog and its views are built once; later calls just show the same dialog again.
        if (verifyDialog == null) {
            View verifyView = LayoutInflater.from(getContext()).inflate(R.layout.fx_identify_code_dialog, null);
            initVerifyViews(verifyView);
            verifyDialog = DialogUtils.showDialog(getContext(), verifyView, null,
                    null, null);
            View divider = verifyDialog.findViewById(R.id.fa_bottom_divider);
            divider.setVisibility(View.GONE);
        } else {
            verifyDialog.show();
        }
        // Each opening clears the old entry and requests a fresh image code.
        verifyCodeEdit.setText("");
        loadVerifyCode(0);
        // Waits 100 ms before asking for the soft keyboard on the verify input.
        verifyCodeEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemUtils.showSoftInput(getActivity(), verifyCodeEdit);
            }
        }, 100);
    }

    /**
     * 消除验证码弹框
     */
    private void dismissVerifyCodeDialog() {
        // Besides closing the dialog, this drops verifyCode, so the next login sends no verify key
        // or popup ticket.
        if (verifyDialog != null && verifyDialog.isShowing()) {
            verifyDialog.dismiss();
        }
        if (verifyCodeEdit != null) {
            verifyCodeEdit.setText("");
        }

        verifyCode = null;
        SystemUtils.hideSoftInput(getActivity());
    }

    /**
     * 验证码相关视图
     */
    private void initVerifyViews(View verifyView) {

        verifyCodeImage = (ImageView) verifyView.findViewById(R.id.fx_verify_code_img);
        verifyCodeEdit = (EditText) verifyView.findViewById(R.id.fx_identify_code_input);
        // Both dialog buttons and the code image send clicks to this fragment's onClick, which
        // tells them apart by id.
        findViewOnClick(verifyView, R.id.fx_btn_cancel, this);
        findViewOnClick(verifyView, R.id.fa_btn_ok, this);
        verifyCodeImage.setOnClickListener(this);

    }

    /**
     * 获取验证码
     */
    private void loadVerifyCode(final int reason) {
        if (verifyCodeLoader == null) {
            verifyCodeLoader = new VerifyCodeSender();
        }
        // The loader is reused, and a request already in flight causes later calls to be dropped,
        // not queued.
        if (verifyCodeLoading) {
            return;
        }
        verifyCodeLoading = true;
        verifyCodeLoader.sendVerifyCode("LoginCheckCode", reason, new VerifyCodeSender.VerifyCodeCallback() {
            @Override
            public void onCodeReceived(ImgVerifyCode imgVerifyCode) {
                verifyCodeLoading = false;
                if (isFinishingActivity()) {
                    return;
                }
                verifyCode = imgVerifyCode;
                // A non-empty URL opens the web verify popup with request code 2, which
                // onActivityResult handles; otherwise the bitmap is shown in the dialog and the
                // input is cleared.
                if (!TextUtils.isEmpty(imgVerifyCode.mUrl)) {
                    AppHelper.openVerifyPopup(LoginFragment.this, imgVerifyCode.mUrl, 2);
                } else if (verifyCode.mVerifyCode != null && verifyCodeImage != null) {
                    verifyCodeImage.setImageBitmap(verifyCode.mVerifyCode);
                    verifyCodeEdit.setText("");
                }
            }

            @Override
            public void onCodeFailed(int reason) {
                verifyCodeLoading = false;
                if (isFinishingActivity()) {
                    return;
                }
                // The failure image is shown only when the failed reason is 0.
                if (reason == 0 && verifyCodeImage != null) {
                    verifyCodeImage.setImageResource(R.drawable.fx_img_verify_code_error);
                }
            }

            @Override
            public void onNotLoggedIn() {
                verifyCodeLoading = false;
                if (isFinishingActivity()) {
                    return;
                }
                ToastUtils.showShort(getActivity(), "请检查你的网络");
            }
        });
    }

    /**
     * 提示密码错误
     */
    private void showPasswordError() {
        // The confirm dialog's positive button is looked up as android.R.id.button1 so its text
        // color can be set.
        Button confirmButton = (Button) DialogUtils.showConfirmDialog(getContext(), null,
                "密码错误,请重新输入", "确定", new DialogHelper.DialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        dialog.dismiss();
                        // Confirming clears the password, then after 100 ms focuses the inner
                        // EditText and opens the keyboard.
                        if (passwordEdit != null) {
                            passwordEdit.setText("");
                            passwordEdit.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    passwordEdit.getEditText().requestFocus();
                                    SystemUtils.showSoftInput(getActivity(), passwordEdit.getEditText());
                                }
                            }, 100);
                        }
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                    }
                }).findViewById(android.R.id.button1);
        confirmButton.setTextColor(getResources().getColor(R.color.fa_fx3_default_blue));
    }

    /**
     * 显示加载框
     */
    private void showLoadingToast() {
        if (loadingPopup == null) {
            // Both sizes are -2, which is WRAP_CONTENT; the popup takes neither focus nor touches,
            // so the dialog under it stays usable.
            loadingPopup = new PopupWindow(-2, -2);
            loadingPopup.setContentView(View.inflate(getActivity(), R.layout.fx3_loading_toast_layout, null));
            loadingPopup.setFocusable(false);
            loadingPopup.setTouchable(false);
            loadingPopup.setOutsideTouchable(false);
            loadingPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        if (loadingPopup != null && !loadingPopup.isShowing()) {
            // It is shown only while a verify dialog exists, anchored to the bottom of its window
            // with a y offset of minus 20dp.
            if (verifyDialog != null) {
                loadingPopup.showAtLocation(verifyDialog.getWindow().getDecorView(), Gravity.BOTTOM,
                        0, -SystemUtils.dpToPx(getActivity(), 20.0F));
            }
        }
    }

    /**
     * 隐藏加载框
     */
    private void hideLoadingToast() {
        // Safe to call when the popup was never built or is already hidden.
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
    }
}
