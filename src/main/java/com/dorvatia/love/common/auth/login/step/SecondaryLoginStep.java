/*
 * Runs a QQ login through the Tencent SDK and turns its three outcomes into login-step posts.
 * Completion posts the open id and token with an empty fourth value, an error posts its message
 * (null when the error is null), and a cancel posts only the platform code. The SDK's answer
 * reaches the listener through onActivityResult, which hands the result data to the SDK together
 * with this same listener.
 */
package com.dorvatia.love.common.auth.login.step;

import android.app.Activity;
import android.content.Intent;

import com.dorvatia.love.modul.user.step.LoginStep;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ login: the QQ app authorizes and hands back the open id and access token, which are posted
 * as the result (platform 1).
 */
public class SecondaryLoginStep extends LoginStep {
    private static final int PLATFORM_QQ = 1;

    private final Tencent tencent;
    private final IUiListener listener = new IUiListener() {
        @Override
        public void onComplete(Object value) {
            // An answer that is not a JSON object becomes an empty one, so optString yields empty
            // strings instead of failing.
            JSONObject json = value instanceof JSONObject ? (JSONObject) value : new JSONObject();
            postLoginResult(PLATFORM_QQ, json.optString("openid"), json.optString("access_token"), "");
        }

        @Override
        public void onError(UiError error) {
            postLoginError(PLATFORM_QQ, error == null ? null : error.errorMessage);
        }

        @Override
        public void onCancel() {
            postLoginCode(PLATFORM_QQ);
        }
    };

    public SecondaryLoginStep(Activity activity) {
        super(activity);
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
    }

    @Override
    public void start() {
        tencent.login(activity, "all", listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }
}
