/*
 * Logs in again with a stored user id and session token, calling loginByToken on the new or old
 * API chosen by ApiEndpoints.SETTING_B. On success the callback marks UserAccount as a token login
 * before onAuthSuccess, so the flag is already set when the info request and success hooks run.
 * Errors reach onLoginFailed with null codes as -1 and a null tip. Success marks the state with
 * loginType 3.
 */
package com.dorvatia.love.modul.user.login2;

import android.content.Context;

import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.user.UserAccount;
import com.dorvatia.love.modul.user.auth.LoginApi;
import com.dorvatia.love.modul.user.auth.NewLoginApi;
import com.dorvatia.love.modul.user.entity.LoginState;

public class UserIdLoginMethod extends BaseLoginMethod {
    private LoginApi.LoginCallback callback;
    private String sessionToken;
    private long userId;

    public UserIdLoginMethod(Context context, long userId, String sessionToken) {
        super(context);
        this.callback = new LoginApi.LoginCallback() {
            @Override
            public void onSuccess(long userId, String sessionToken, String userName) {
                UserAccount.setTokenLogin(true);
                UserIdLoginMethod.this.onAuthSuccess(userId, sessionToken, userName);
            }

            @Override
            public void onError(Integer errorCode, String errorMsg, String tip) {
                int code = errorCode != null ? errorCode : -1;
                UserIdLoginMethod.this.onLoginFailed(code, errorMsg, null);
            }
        };
        this.userId = userId;
        this.sessionToken = sessionToken;
    }

    @Override
    public void execute() {
        super.execute();
        // SETTING_B equal to 1 picks NewLoginApi, otherwise LoginApi. Both take the same arguments.
        if (ApiEndpoints.SETTING_B == 1) {
            NewLoginApi newLoginApi = new NewLoginApi(this.getContext());
            newLoginApi.loginByToken(this.userId, this.sessionToken, this.callback);
        } else {
            LoginApi loginApi = new LoginApi(this.getContext());
            loginApi.loginByToken(this.userId, this.sessionToken, this.callback);
        }
    }

    @Override
    protected void onLoginSuccess(LoginState loginState) {
        loginState.loginType = 3;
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
        // Type 3 is saved as the last login way and as the saved user's source.
        return 3;
    }
}
