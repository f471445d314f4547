/*
 * Logs a user in with user name and password through one of two login APIs, chosen by
 * ApiEndpoints.SETTING_B, passing every field of AccountLoginParams and one shared callback. A
 * successful API reply goes to onAuthSuccess, which records the account and then fetches user info
 * in the base class. Every error is folded into onLoginFailed. On failure codes 30701 or 30702
 * while a stored user record exists, the session is logged out and that record is removed.
 */
package com.dorvatia.love.modul.user.login2;

import android.content.Context;

import com.dorvatia.love.modul.user.auth.LoginApi;
import com.dorvatia.love.modul.user.auth.NewLoginApi;
import com.dorvatia.love.modul.user.entity.LoginState;
import com.dorvatia.love.modul.user.login2.params.AccountLoginParams;
import com.dorvatia.love.modul.user.session.UserSession;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

public class AccountLoginMethod extends BaseLoginMethod {
    private final AccountLoginParams params;
    /**
     * The null error code check maps a missing code to -1 before onLoginFailed. onError forwards
     * to onErrorDetail with an empty extra message, so every failure takes one path and the extra
     * message arrives as the tip.
     */
    private LoginApi.LoginCallback callback = new LoginApi.LoginErrorCallback() {
        @Override
        public void onSuccess(long userId, String token, String username) {
            AccountLoginMethod.this.onAuthSuccess(userId, token, username);
        }

        @Override
        public void onError(Integer errorCode, String errorMsg, String tip) {
            this.onErrorDetail(errorCode, errorMsg, tip, "");
        }


        @Override
        public void onErrorDetail(Integer errorCode, String errorMsg, String tip, String extraMsg) {
            int code = errorCode != null ? errorCode : -1;
            AccountLoginMethod.this.onLoginFailed(code, errorMsg, extraMsg);
        }
    };

    public AccountLoginMethod(Context context, AccountLoginParams params) {
        super(context);
        this.params = params;
    }

    @Override
    public void execute() {
        super.execute();
        FxLogger.debug("login", "FxAccountLoginMethod", new Object[]{"Account login."});
        // SETTING_B equal to 1 picks NewLoginApi, otherwise LoginApi. Both get the same arguments
        // and callback.
        if (ApiEndpoints.SETTING_B == 1) {
            NewLoginApi newLoginApi = new NewLoginApi(this.getContext());
            newLoginApi.loginByPassword(params.getUserName(), params.getPassword(), params.getVerifyCode(), params.getVerifyKey(), params.getAutoLogin(), params.getSessionId(), this.callback);
        } else {
            LoginApi loginApi = new LoginApi(this.getContext());
            loginApi.loginByUsername(params.getUserName(), params.getPassword(), params.getVerifyCode(), params.getVerifyKey(), params.getAutoLogin(), params.getSessionId(), this.callback);
        }
    }

    @Override
    protected void onLoginSuccess(LoginState loginState) {
        super.onLoginSuccess(loginState);
    }

    /**
     * Base handling runs first: it clears login info, posts the failure event and notifies the
     * listener. Then, for codes 30701 and 30702, logout runs only if loadUser finds a stored
     * record; passing true also deletes that record.
     */
    @Override
    protected void onLoginFailed(int errorCode, String errorMsg, String tip) {
        super.onLoginFailed(errorCode, errorMsg, tip);
        Context context = this.getContext();
        boolean passwordError = errorCode == 30702 || errorCode == 30701;
        if (passwordError && UserSession.loadUser(context) != null) {
            FxLogger.debug("UserHelper", "\u5bc6\u7801\u9519\u8bef\uff0c\u505a\u6ce8\u9500\u5904\u7406");
            UserSession.logout(context, true);
        }
    }

    @Override
    protected int getPartnerId() {
        // Stored by the base onLoginSuccess and sent as partnerId in the user-info request.
        return 0;
    }

    @Override
    public int getType() {
        // Type 2 is saved as the last login way by execute and as the source of the saved user
        // record.
        return 2;
    }
}
