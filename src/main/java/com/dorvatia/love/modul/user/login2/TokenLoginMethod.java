/*
 * Logs in with a user name, a password or code, an auto-login flag and a session id, using the new
 * or old API chosen by ApiEndpoints.SETTING_B. Both branches share one callback: success goes to
 * onAuthSuccess, and errors go to onLoginFailed with null codes as -1. onErrorDetail keeps the
 * extra message as the tip; onError sends null. The session sex type is set to 1 before the base
 * success steps run.
 */
package com.dorvatia.love.modul.user.login2;

import android.content.Context;

import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.user.auth.LoginApi;
import com.dorvatia.love.modul.user.auth.NewLoginApi;
import com.dorvatia.love.modul.user.entity.LoginState;

public class TokenLoginMethod extends BaseLoginMethod {
    /**
     * Read only in the LoginApi branch of execute.
     */
    private boolean autoLogin;
    private LoginApi.LoginErrorCallback callback;
    private String password;
    /**
     * Second argument to loginBySmsCode, and the argument just before the callback in
     * loginByMobileCode.
     */
    private long sessionId;
    private String userName;

    public TokenLoginMethod(Context context, String username, String password, boolean autoLogin, long sessionId) {
        super(context);
        this.callback = new LoginApi.LoginErrorCallback() {
            @Override
            public void onErrorDetail(Integer errorCode, String errorMsg, String tip, String extraMsg) {
                int code = errorCode != null ? errorCode : -1;
                TokenLoginMethod.this.onLoginFailed(code, errorMsg, extraMsg);
            }


            @Override
            public void onSuccess(long userId, String token, String username) {
                TokenLoginMethod.this.onAuthSuccess(userId, token, username);
            }

            @Override
            public void onError(Integer errorCode, String errorMsg, String tip) {
                int code = errorCode != null ? errorCode : -1;
                TokenLoginMethod.this.onLoginFailed(code, errorMsg, null);
            }
        };
        this.userName = username;
        this.password = password;
        this.autoLogin = autoLogin;
        this.sessionId = sessionId;
    }

    @Override
    public void execute() {
        super.execute();
        // SETTING_B equal to 1 uses NewLoginApi, which takes no autoLogin flag and orders its
        // arguments differently. Otherwise LoginApi is used.
        if (ApiEndpoints.SETTING_B == 1) {
            NewLoginApi newLoginApi = new NewLoginApi(this.getContext());
            newLoginApi.loginBySmsCode(this.userName, this.sessionId, this.password, this.callback);
        } else {
            LoginApi loginApi = new LoginApi(this.getContext());
            loginApi.loginByMobileCode(this.userName, this.password, this.autoLogin, this.sessionId, this.callback);
        }
    }

    @Override
    protected void onLoginSuccess(LoginState loginState) {
        // The code sent to the phone proves it: the phone counts as bound, as after binding it.
        com.dorvatia.love.modul.user.UserSession.setSexType(1);
        super.onLoginSuccess(loginState);
    }

    @Override
    protected void onLoginFailed(int errorCode, String errorMsg, String tip) {
        super.onLoginFailed(errorCode, errorMsg, tip);
    }

    @Override
    protected int getPartnerId() {
        return 0;
    }

    @Override
    public int getType() {
        // Type 4 is saved as the last login way and as the saved user's source.
        return 4;
    }
}
