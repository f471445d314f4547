/*
 * Posts userid and mobile as plain fields to the UPDATE_LOGIN_MOBILE_V2 endpoint. The code, tokens
 * and a time go into the encrypted part, and BaseProtocol.buildEntity adds the key and the common
 * fields. VerifyResponseHandler delivers results to VerifyCallback on the main thread and treats
 * errors with data as plain errors.
 */
package com.dorvatia.love.modul.user.auth;

import android.content.Context;
import android.text.TextUtils;

import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class VerifyCodeProtocol extends BaseProtocol {

    private Context context;

    public VerifyCodeProtocol(Context context) {
        this.context = context.getApplicationContext();
    }

    public void requestVerifyCode(long userId, String token, String mobile, String code, final VerifyCallback callback) {
        HttpEntity entity = buildVerifyEntity(userId, token, mobile, code);

        String url = ApiEndpoints.UPDATE_LOGIN_MOBILE_V2.getUrl();

        post(url, entity, new VerifyResponseHandler(callback));
    }

    private HttpEntity buildVerifyEntity(long userId, String token, String mobile, String code) {
        Map<String, Object> clearTextParams = new HashMap<String, Object>();
        clearTextParams.put("userid", userId);
        clearTextParams.put("mobile", mobile);

        Map<String, Object> encryptedParams = new HashMap<String, Object>();
        // This token is only added when it is non-empty; the code and the session signature are
        // always added.
        if (!TextUtils.isEmpty(token)) {
            encryptedParams.put("", token);
        }
        encryptedParams.put("code", code);
        encryptedParams.put("token", UserSession.getUserSig());
        // buildEncryptedJson overwrites this millisecond value with the seconds timestamp before
        // it encrypts, so the encrypted time matches the key.
        encryptedParams.put("clienttime", System.currentTimeMillis());

        return buildEntity(clearTextParams, encryptedParams);
    }

    private void post(String url, HttpEntity entity, VerifyResponseHandler responseHandler) {
        FxHttpClient.getClientWithVerify().newRequest().contentType("application/json").url(url).entity(entity).execute(responseHandler);
    }

    public interface VerifyCallback {

        void onError(int code, String message);

        void onData(JSONObject data);
    }

    /**
     * Reposts onData and onError to the main thread; with a null callback, results are dropped.
     */
    static class VerifyResponseHandler extends BaseProtocol.ResponseHandler {

        private VerifyCallback callback;

        VerifyResponseHandler(VerifyCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onData(final JSONObject data) {
            if (null != this.callback) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onData(data);
                    }
                });
            }
        }

        @Override
        protected void onError(final Integer code, final String message) {
            if (null != this.callback) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(code, message);
                    }
                });
            }
        }

        /**
         * Only the code and message reach the callback; the data text is dropped.
         */
        @Override
        protected void onErrorWithData(final Integer code, final String message, final String data) {
            onError(code, message);
        }
    }
}
