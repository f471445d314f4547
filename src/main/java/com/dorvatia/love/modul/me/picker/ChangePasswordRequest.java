package com.dorvatia.love.modul.me.picker;

import android.content.Context;

import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Changes the login password: the old and the new password (both MD5) of the user.
 */
public class ChangePasswordRequest {

    public interface ResultCallback {
        void onSuccess(JSONObject data);

        void onError(int code, String msg);
    }

    private final Context context;

    public ChangePasswordRequest(Context context) {
        this.context = context;
    }

    public void requestChangePassword(long userId, String oldPassMd5, String newPassMd5, final ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userid", userId);
        params.put("oldpwd", oldPassMd5);
        params.put("newpwd", newPassMd5);
        send(ApiEndpoints.MODIFY_PWD.getUrl(), params, false, callback);
    }

    /**
     * Posts the params; the answer's data goes to the callback as an object, or with wrapData as
     * the value of "data" in an object (data that is no object is then kept).
     */
    static void send(String url, HashMap<String, Object> params, final boolean wrapData, final ResultCallback callback) {
        FxHttpClient.getClientWithInterceptors().setUrl(url).usePost().putAllParams(params)
            .execute(new ResponseCallbacks.BaseCallback() {
                @Override
                public void onSuccess(String data) {
                    JSONObject json = null;
                    try {
                        if (wrapData) {
                            json = new JSONObject();
                            json.put("data", data);
                        } else if (data != null && data.trim().startsWith("{")) {
                            json = new JSONObject(data);
                        }
                    } catch (JSONException ignored) {
                        // not an object: handed on as null
                    }
                    if (callback != null) {
                        callback.onSuccess(json);
                    }
                }

                @Override
                public void onFail(Integer code, String msg) {
                    if (callback != null) {
                        callback.onError(code == null ? -1 : code, msg);
                    }
                }

                @Override
                public void onNetworkError() {
                    if (callback != null) {
                        callback.onError(-1, "");
                    }
                }
            });
    }
}
