/*
 * Posts the user id and login token to the bindings endpoint through ChangePasswordRequest.send
 * with wrapping on. The success callback therefore receives a new object whose "data" holds the
 * answer's data as text, for example the string "1" rather than the number. Errors are forwarded
 * as the shared sender reports them, and a null callback drops everything.
 */
package com.dorvatia.love.modul.me.picker;

import android.content.Context;

import com.dorvatia.love.core.network.api.ApiEndpoints;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Asks, with the login token, which of the account's bindings exist; "data" 1 in the answer
 * means the account has no password yet.
 */
public class TokenVerifyRequest {

    public interface ResultCallback {
        void onSuccess(JSONObject resp);

        void onError(int code, String errMsg);
    }

    private final Context context;

    public TokenVerifyRequest(Context context) {
        this.context = context;
    }

    public void requestVerifyToken(long userId, String token, final ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userid", userId);
        params.put("token", token);
        // With wrapData true the answer is not parsed as JSON here, so data that is not an object
        // still reaches onSuccess.
        ChangePasswordRequest.send(ApiEndpoints.GET_BIND.getUrl(), params, true, new ChangePasswordRequest.ResultCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }
}
