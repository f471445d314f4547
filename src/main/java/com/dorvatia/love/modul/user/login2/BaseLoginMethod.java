/*
 * Holds the login flow shared by every login method. execute records the login type, a subclass
 * sends its API request, and the API reply enters onAuthSuccess. That stores id, name and token in
 * UserAccount and requests user info from the user-login endpoint. A non-null reply fills
 * UserAccount, saves the user record through UserSession and ends in onLoginSuccess; a null reply,
 * an error or a network failure ends in onLoginFailed. Subclasses override those two hooks,
 * calling super, and supply getPartnerId and getType.
 */
package com.dorvatia.love.modul.user.login2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.liveroom.entity.IntObjectPair;
import com.dorvatia.love.modul.user.LoginUserInfo;
import com.dorvatia.love.modul.user.UserAccount;
import com.dorvatia.love.modul.user.UserInfo;
import com.dorvatia.love.modul.user.auth.UserInfoManager;
import com.dorvatia.love.modul.user.entity.LoginState;
import com.dorvatia.love.modul.user.event.ActionEvent;
import com.dorvatia.love.modul.user.session.UserSession;
import com.zaltatro.common.AppHelper;
import com.zaltatro.common.player.kugouplayer.PlayerFacade;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;
import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushAgent;
import com.zaltatro.dorvatia.core.common.logger.FxLogConfig;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public abstract class BaseLoginMethod implements LoginAction {
    protected Context context;
    private LoginListener listener;
    private String userIdText;

    public BaseLoginMethod(Context context) {
        this.context = context;
        this.userIdText = String.valueOf(AppHelper.getAppId());
    }

    /**
     * Returns this so callers can chain straight into execute. A null listener is allowed; both
     * end hooks then skip notification.
     */
    public LoginAction setListener(LoginListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void execute() {
        // Subclasses call this first in their own execute, so the last login way is saved before
        // the request is sent, even if the login later fails.
        UserSession.saveLastLoginWay(this.getType());
    }

    protected Context getContext() {
        return this.context;
    }

    protected abstract int getPartnerId();

    /**
     * Order: partner id stored, token passed to PlayerFacade with any throwable only printed so
     * login continues, an event with code 257 carrying the state posted, push agent logged in with
     * UserAccount's id and token, log config told, then the listener. Subclasses set
     * loginState.loginType before calling this, so the event and the listener see it.
     */
    protected void onLoginSuccess(LoginState loginState) {
        UserAccount.setPartnerId(this.getPartnerId());
        try {
            PlayerFacade.getIntValue(loginState.token);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        IntObjectPair loginEvent = new IntObjectPair(257, loginState);
        EventBus.getDefault().post(loginEvent);
        FAPushAgent.get().login(UserAccount.getUserId(), UserAccount.getToken());
        FxLogConfig.INSTANCE.loginSuccess(loginState);
        if (this.listener != null) {
            this.listener.onSuccess(loginState);
        }
    }


    /**
     * Clears stored login info and posts an event with code 258 and no payload before the listener
     * hears the error. The tip is whatever the subclass passes, often null.
     */
    protected void onLoginFailed(int errorCode, String errorMsg, String tip) {
        UserAccount.clearLoginInfo();
        IntObjectPair logoutEvent = new IntObjectPair(258, null);
        EventBus.getDefault().post(logoutEvent);
        if (this.listener != null) {
            this.listener.onError(errorCode, errorMsg, tip);
        }
    }

    /**
     * Login info is stored before the info request, so onUserInfoLoaded can later read the id and
     * token back from UserAccount.
     */
    protected void onAuthSuccess(long userId, String token, String username) {
        UserAccount.setLoginInfo(userId, username, token);
        this.fetchLoginInfo(username);
    }

    /**
     * Reads id, name, token, sig and sex back from UserAccount, set in onAuthSuccess and onEntity,
     * and saves them with getType as the source. The new-user flag in LoginState comes from the
     * fetched info.
     */
    protected void onUserInfoLoaded(LoginUserInfo userInfoEntity) {
        long userId = UserAccount.getUserId();
        String cookie = UserAccount.getToken();
        UserSession.saveUser(this.context, userId, UserAccount.getUserName(), cookie, UserAccount.getUserSig(), UserAccount.getSex(), this.getType());
        LoginState loginState = new LoginState(userId, cookie, userInfoEntity.isNew());
        this.onLoginSuccess(loginState);
    }

    /**
     * Sends clientType "1", the user name and the partner id. The anonymous callback reaches this
     * instance's hooks, so every outcome of the request ends in onUserInfoLoaded or onLoginFailed.
     */
    private void fetchLoginInfo(final String username) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("clientType", "1");
        params.put("userName", username);
        params.put("partnerId", this.getPartnerId());
        FxHttpClient.getClientWithInterceptors().setUrl(ApiEndpoints.USER_LOGIN.getUrl()).setParams(params)
                .request(new ResponseCallbacks.ObjectCallback<LoginUserInfo>() {

                    @Override
                    public void onEntity(LoginUserInfo userInfoEntity) {
                        // A null entity counts as failure: onFail gets code -1 and an empty
                        // message, which reaches onLoginFailed.
                        if (userInfoEntity == null) {
                            this.onFail(-1, "");
                            return;
                        }
                        // UserAccount is filled and marked logged in before onUserInfoLoaded,
                        // which reads the sig and sex set here.
                        EventBus.getDefault().post(new ActionEvent());
                        UserAccount.setUserInfo(new UserInfo(userInfoEntity));
                        UserAccount.setUserSig(userInfoEntity.getUserSig());
                        UserAccount.setSex(userInfoEntity.getSex());
                        UserAccount.setLoggedIn(true);
                        UserInfoManager.getInstance().refreshExtInfo();
                        BaseLoginMethod.this.onUserInfoLoaded(userInfoEntity);
                    }

                    @Override
                    public void onFail(Integer errorCode, String errorMsg) {
                        // Code 1100005 also schedules the relogin prompt. The failure still goes
                        // through onLoginFailed, with a null code mapped to -1.
                        if (errorCode != null && errorCode == 1100005) {
                            BaseLoginMethod.this.showRelogin(errorMsg);
                        }
                        UserAccount.setLoggedIn(false);
                        BaseLoginMethod.this.onLoginFailed(errorCode != null ? errorCode : -1, errorMsg, null);
                    }

                    @Override
                    public void onNetworkError() {
                        // Network errors report code 600001 with a fixed message and also mark the
                        // account as not logged in.
                        BaseLoginMethod.this.onLoginFailed(600001, "\u5f53\u524d\u6ca1\u6709\u7f51\u7edc,\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e", null);
                        UserAccount.setLoggedIn(false);
                    }
                });
    }

    /**
     * After 4000 ms on the main looper, logs the user out, opens login and shows errorMsg, or a
     * fixed message when errorMsg is empty. It uses the application context throughout, not this
     * instance's context.
     */
    private void showRelogin(final String errorMsg) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppHelper.logoutUser(AppHelper.getApplication().getApplicationContext());
                AppHelper.showLogin(AppHelper.getApplication().getApplicationContext());
                ToastUtils.showLong(AppHelper.getApplication().getApplicationContext(), TextUtils.isEmpty(errorMsg) ? "\u767b\u5f55\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55" : errorMsg);
            }
        }, 4000L);
    }
}
