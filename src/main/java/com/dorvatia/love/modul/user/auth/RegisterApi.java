/*
 * Sends one registration request per call and turns the answer into a KugouUserInfo or an error
 * for RegisterCallback. The mobile goes in the plain map and the code in the secret map;
 * buildEntity turns both into the JSON body, which is posted through the verifying client. Success
 * needs a positive userid. Both a bad answer and a request error reach the caller through the
 * handler's onError, and either result is posted to mainHandler.
 */
package com.dorvatia.love.modul.user.auth;

import android.content.Context;

import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.user.entity.KugouUserInfo;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers (or logs in) an account by mobile number and the code sent to it. The answer is the
 * account (userid, token, username), given to RegisterCallback on the main thread.
 */
public class RegisterApi extends BaseProtocol {

    public interface RegisterCallback {
        void onSuccess(KugouUserInfo userInfo);

        void onError(String tip, int errorCode, String extra);
    }

    private final Context context;

    public RegisterApi(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public void registerByMobile(String mobile, String code, final RegisterCallback callback) {
        Map<String, Object> clear = new HashMap<String, Object>();
        clear.put("mobile", mobile);
        Map<String, Object> secret = new HashMap<String, Object>();
        secret.put("code", code);
        FxHttpClient.getClientWithVerify()
                .url(ApiEndpoints.REGISTER_BY_MOBILE_CODE.getUrl())
                .post()
                .contentType("application/json")
                .entity(buildEntity(clear, secret))
                .execute(new ResponseHandler() {
                    @Override
                    protected void onData(JSONObject data) {
                        // A null body, or a missing, zero or negative userid (say {"userid":0}),
                        // counts as failure.
                        long userId = data == null ? 0 : data.optLong("userid");
                        if (userId <= 0) {
                            // Goes through this handler's own onError, so the caller gets tip "",
                            // code -1 and a null extra.
                            onError(-1, "");
                            return;
                        }
                        // optString gives "" for a missing token or username, so these fields are
                        // never null.
                        final KugouUserInfo info = new KugouUserInfo(userId, data.optString("token"), data.optString("username"));
                        if (callback != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(info);
                                }
                            });
                        }
                    }

                    @Override
                    protected void onError(final Integer code, final String message) {
                        if (callback != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A null code becomes -1, and extra is null on this path.
                                    callback.onError(message, code == null ? -1 : code, null);
                                }
                            });
                        }
                    }
                });
    }
}
