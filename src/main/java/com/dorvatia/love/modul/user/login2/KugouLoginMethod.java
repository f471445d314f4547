/*
 * Logs in with a phone number and verification code through RegisterApi.registerByMobile; the
 * constructor stores its username and password arguments as those two values. Success hands the
 * returned user id, token and name to onAuthSuccess. An error passes its tip as the message to
 * onLoginFailed. On final success, loginType is set to 2 and the session is reset for the state's
 * kugouId after the base success steps.
 */
package com.dorvatia.love.modul.user.login2;

import android.content.Context;

import com.dorvatia.love.modul.user.auth.RegisterApi;
import com.dorvatia.love.modul.user.entity.KugouUserInfo;
import com.dorvatia.love.modul.user.entity.LoginState;
import com.dorvatia.love.modul.user.session.UserSession;

public class KugouLoginMethod extends BaseLoginMethod {
    private RegisterApi.RegisterCallback callback;
    private String phoneNumber;
    private String verifyCode;

    public KugouLoginMethod(Context context, String username, String password) {
        super(context);
        this.callback = new RegisterApi.RegisterCallback() {
            @Override
            public void onSuccess(KugouUserInfo userInfo) {
                long userId = userInfo.getUserid();
                String token = userInfo.getToken();
                KugouLoginMethod.this.onAuthSuccess(userId, token, userInfo.getUsername());
            }

            // The extra value is dropped, so the listener receives a null tip.
            @Override
            public void onError(String tip, int errorCode, String extra) {
                KugouLoginMethod.this.onLoginFailed(errorCode, tip, null);
            }
        };
        this.phoneNumber = username;
        this.verifyCode = password;
    }

    @Override
    public void execute() {
        super.execute();
        RegisterApi registerApi = new RegisterApi(this.getContext());
        registerApi.registerByMobile(this.phoneNumber, this.verifyCode, this.callback);
    }

    @Override
    protected void onLoginSuccess(LoginState loginState) {
        loginState.loginType = 2;
        // The code sent to the phone proves it: the phone counts as bound, as after binding it.
        com.dorvatia.love.modul.user.UserSession.setSexType(1);
        super.onLoginSuccess(loginState);
        // Runs after super, so the base success event and listener come before the reset.
        UserSession.resetSession(this.getContext(), 0, loginState.kugouId);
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
        // Type 6 is saved as the last login way and as the saved user's source.
        return 6;
    }
}
