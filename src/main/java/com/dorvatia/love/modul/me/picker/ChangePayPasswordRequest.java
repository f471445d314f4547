/*
 * Posts the user id, login token and new password hash to the set-password endpoint through
 * ChangePasswordRequest.send without wrapping. The success callback therefore receives the
 * answer's data parsed as a JSON object, or null when that data does not start with "{". Failures
 * arrive through onError, with -1 standing for a missing code or a network error.
 */
package com.dorvatia.love.modul.me.picker;

import android.content.Context;

import com.dorvatia.love.core.network.api.ApiEndpoints;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Sets a password on an account that has none, proven by the login token; the answer carries the
 * account's new token.
 */
public class ChangePayPasswordRequest {

    public interface ResultCallback {
        void onSuccess(JSONObject data);

        void onError(int code, String msg);
    }

    private final Context context;

    public ChangePayPasswordRequest(Context context) {
        this.context = context;
    }

    public void requestChangePayPassword(long userId, String token, String newPassMd5, final ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userid", userId);
        params.put("token", token);
        params.put("newpwd", newPassMd5);
        // The inner callback only forwards to the caller's callback, so a null callback simply
        // drops the result.
        ChangePasswordRequest.send(ApiEndpoints.SET_PWD.getUrl(), params, false, new ChangePasswordRequest.ResultCallback() {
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
