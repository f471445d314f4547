/*
 * Logs in through LoginApi.loginByOpenId with the app id, open id and access token from
 * ThirdPartyLoginParams, and unlike the other methods it has no SETTING_B branch. The callback
 * maps null error codes to -1. onErrorDetail passes its extra message on as the tip, while onError
 * passes null. Success goes to onAuthSuccess; the saved type is 8 and the partner id is 0.
 */
package com.dorvatia.love.modul.user.login2;

import android.content.Context;

import com.dorvatia.love.modul.user.auth.LoginApi;
import com.dorvatia.love.modul.user.login2.params.ThirdPartyLoginParams;

public class ThirdPartyLoginMethod extends BaseLoginMethod {
    private final ThirdPartyLoginParams thirdPartyParams;

    public ThirdPartyLoginMethod(Context context, ThirdPartyLoginParams params) {
        super(context);
        this.thirdPartyParams = params;
    }

    @Override
    public void execute() {
        super.execute();
        LoginApi loginApi = new LoginApi(this.getContext());
        loginApi.loginByOpenId(this.thirdPartyParams.getAppId(), this.thirdPartyParams.getOpenId(), this.thirdPartyParams.getAccessToken(), new LoginApi.LoginErrorCallback() {
            @Override
            public void onErrorDetail(Integer errorCode, String errorMsg, String tip, String extraMsg) {
                int code = errorCode != null ? errorCode : -1;
                ThirdPartyLoginMethod.this.onLoginFailed(code, errorMsg, extraMsg);
            }


            @Override
            public void onSuccess(long userId, String token, String username) {
                ThirdPartyLoginMethod.this.onAuthSuccess(userId, token, username);
            }

            @Override
            public void onError(Integer errorCode, String errorMsg, String tip) {
                int code = errorCode != null ? errorCode : -1;
                ThirdPartyLoginMethod.this.onLoginFailed(code, errorMsg, null);
            }
        });
    }

    @Override
    protected int getPartnerId() {
        return 0;
    }

    @Override
    public int getType() {
        return 8;
    }
}
