/*
 * Logs in with an open platform's id, open id and access token. execute picks per-platform partner
 * credentials, then calls the new or old API depending on ApiEndpoints.SETTING_B. Each call gets a
 * PlatformCallback that routes success to onAuthSuccess and errors to onLoginFailed. getPartnerId
 * returns the platform id, so the base class stores it and sends it in the user-info request.
 * Success marks the state with loginType 1.
 */
package com.dorvatia.love.modul.user.login2;

import android.content.Context;

import com.dorvatia.love.modul.user.auth.LoginApi;
import com.dorvatia.love.modul.user.auth.NewLoginApi;
import com.dorvatia.love.modul.user.entity.LoginState;
import com.dorvatia.love.core.network.api.ApiEndpoints;

public class OpenPlatformLoginMethod extends BaseLoginMethod {
    private final String accessToken;
    private final String openId;
    private final int platformId;

    public OpenPlatformLoginMethod(Context context, int platformId, String openId, String accessToken) {
        super(context);
        this.platformId = platformId;
        this.openId = openId;
        this.accessToken = accessToken;
    }

    @Override
    protected int getPartnerId() {
        return this.platformId;
    }

    @Override
    public void execute() {
        super.execute();
        // Only platforms 1 and 36 get partner credentials; any other id sends empty strings for
        // both.
        String partnerKey = "";
        String partnerId = "";
        if (this.platformId == 1) {
            partnerKey = "YOUR_QQ_PARTNER_KEY";
            partnerId = "YOUR_QQ_APP_ID";
        } else if (this.platformId == 36) {
            partnerKey = "partner@mail.example";
            partnerId = "YOUR_WECHAT_APP_ID";
        }
        // NewLoginApi gets only the partner key, while LoginApi also gets the partner id.
        if (ApiEndpoints.SETTING_B == 1) {
            NewLoginApi newLoginApi = new NewLoginApi(this.getContext());
            newLoginApi.loginByThirdParty(this.platformId, this.openId, this.accessToken, partnerKey, new PlatformCallback(this.platformId, this.openId));
        } else {
            LoginApi loginApi = new LoginApi(this.getContext());
            loginApi.loginByThirdParty(partnerId, this.platformId, this.openId, this.accessToken, partnerKey, new PlatformCallback(this.platformId, this.openId));
        }
    }

    @Override
    protected void onLoginSuccess(LoginState loginState) {
        loginState.loginType = 1;
        super.onLoginSuccess(loginState);
    }

    @Override
    protected void onLoginFailed(int errorCode, String errorMsg, String tip) {
        super.onLoginFailed(errorCode, errorMsg, tip);
    }

    @Override
    public int getType() {
        // Type 1 is saved as the last login way and as the saved user's source.
        return 1;
    }

    /**
     * Its platformId and openId fields are not read by its callbacks; results go to the outer
     * instance.
     */
    private class PlatformCallback implements LoginApi.LoginCallback {
        final int platformId;
        final String openId;

        PlatformCallback(int platformId, String openId) {
            this.platformId = platformId;
            this.openId = openId;
        }

        @Override
        public void onSuccess(long userId, String token, String username) {
            OpenPlatformLoginMethod.this.onAuthSuccess(userId, token, username);
        }

        @Override
        public void onError(Integer errorCode, String errorMsg, String tip) {
            // A null code becomes -1, and the tip is dropped, so the listener receives a null tip.
            int code = errorCode != null ? errorCode : -1;
            OpenPlatformLoginMethod.this.onLoginFailed(code, errorMsg, null);
        }
    }

}
