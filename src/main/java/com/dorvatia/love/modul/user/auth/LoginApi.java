/*
 * Sends each login as a JSON POST. Every method splits its fields into a plain map and a secret
 * map and passes both to buildEntity from the base class. The result is posted to that method's
 * ApiEndpoints URL through the verifying HTTP client. The nested LoginResponseHandler reads
 * userid, token and username from the answer and posts to mainHandler before calling back.
 */
package com.dorvatia.love.modul.user.auth;

import android.content.Context;
import android.text.TextUtils;

import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * The login service's calls (password, mobile code, token, open platform). Each answer with
 * status 1 carries the account (userid, token, username) and goes to LoginCallback.onSuccess on
 * the main thread; errors go to onError, or to onErrorDetail with the data the server added.
 */
public class LoginApi extends BaseProtocol {

    /**
     * When driven by LoginResponseHandler, both methods run through mainHandler, and tip is always
     * null.
     */
    public interface LoginCallback {
        void onSuccess(long userId, String token, String username);

        void onError(Integer errorCode, String errorMsg, String tip);
    }

    /**
     * Callers that pass this subtype also receive the extra data of error answers; a plain
     * LoginCallback gets onError for them instead.
     */
    public interface LoginErrorCallback extends LoginCallback {
        void onErrorDetail(Integer errorCode, String errorMsg, String tip, String extraMsg);
    }

    /**
     * Only the application context is kept, so holding this object does not keep an activity
     * alive.
     */
    private final Context context;

    public LoginApi(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /**
     * Password login. The mobile and its code go along only when the server asked for them.
     */
    public void loginByUsername(String userName, String password, String verifyCode, String verifyKey,
                                String mobile, String mobileCode, LoginCallback callback) {
        // Plain fields go in clear and credentials go in secret; buildEntity receives both.
        Map<String, Object> clear = new HashMap<String, Object>();
        // The user name is hex-encoded first; verifycode and verifykey go only as a pair, so an
        // empty code drops a given key too.
        clear.put("username", encodeUnicodeHex(userName));
        if (!TextUtils.isEmpty(verifyCode)) {
            clear.put("verifycode", verifyCode);
            clear.put("verifykey", verifyKey);
        }
        Map<String, Object> secret = new HashMap<String, Object>();
        secret.put("pwd", password);
        // A non-empty mobile brings its code along, even when the code itself is empty.
        if (!TextUtils.isEmpty(mobile)) {
            secret.put("mobile", mobile);
            secret.put("code", mobileCode);
        }
        post(ApiEndpoints.LOGIN_BY_PWD.getUrl(), buildEntity(clear, secret), callback);
    }

    /**
     * Mobile-code login; userId picks one account when several share the mobile (0: none chosen).
     */
    public void loginByMobileCode(String mobile, String code, boolean autoLogin, long userId, LoginCallback callback) {
        Map<String, Object> clear = new HashMap<String, Object>();
        clear.put("mobile", mobile);
        // autoLogin is sent as the number 1 or 0, not as a boolean.
        clear.put("force_login", autoLogin ? 1 : 0);
        // Zero or a negative id leaves userid out entirely.
        if (userId > 0) {
            clear.put("userid", userId);
        }
        Map<String, Object> secret = new HashMap<String, Object>();
        secret.put("code", code);
        post(ApiEndpoints.LOGIN_BY_VERIFY_CODE.getUrl(), buildEntity(clear, secret), callback);
    }

    public void loginByToken(long userId, String token, LoginCallback callback) {
        Map<String, Object> clear = new HashMap<String, Object>();
        clear.put("userid", userId);
        Map<String, Object> secret = new HashMap<String, Object>();
        secret.put("token", token);
        post(ApiEndpoints.LOGIN_BY_TOKEN.getUrl(), buildEntity(clear, secret), callback);
    }

    public void loginByThirdParty(String partnerId, int platformId, String openId, String accessToken,
                                  String partnerKey, LoginCallback callback) {
        Map<String, Object> clear = new HashMap<String, Object>();
        // partnerid carries platformId and third_appid carries partnerId, as the parameters stand.
        clear.put("partnerid", platformId);
        clear.put("third_appid", partnerId);
        clear.put("m_account", partnerKey);
        Map<String, Object> secret = new HashMap<String, Object>();
        secret.put("openid", openId);
        secret.put("access_token", accessToken);
        post(ApiEndpoints.LOGIN_BY_OPEN_PLATFORM.getUrl(), buildEntity(clear, secret), callback);
    }

    /**
     * Uses the same open-platform endpoint as loginByThirdParty but sends neither partnerid nor
     * m_account.
     */
    public void loginByOpenId(String appId, String openId, String accessToken, LoginCallback callback) {
        Map<String, Object> clear = new HashMap<String, Object>();
        clear.put("third_appid", appId);
        Map<String, Object> secret = new HashMap<String, Object>();
        secret.put("openid", openId);
        secret.put("access_token", accessToken);
        post(ApiEndpoints.LOGIN_BY_OPEN_PLATFORM.getUrl(), buildEntity(clear, secret), callback);
    }

    /**
     * All five login calls end here, and each is answered through a fresh LoginResponseHandler.
     */
    private void post(String url, HttpEntity entity, LoginCallback callback) {
        FxHttpClient.getClientWithVerify()
                .url(url)
                .post()
                .contentType("application/json")
                .entity(entity)
                .execute(new LoginResponseHandler(callback));
    }

    /**
     * Turns the service's answer into LoginCallback calls on the main thread. A missing userid
     * counts as a failure.
     */
    public static class LoginResponseHandler extends ResponseHandler {
        private final LoginCallback callback;

        public LoginResponseHandler(LoginCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onData(JSONObject data) {
            // optLong yields 0 for a missing or non-numeric userid, and a null data object counts
            // the same, so each of these becomes onError(-1, "").
            final long userId = data == null ? 0 : data.optLong("userid");
            if (userId <= 0) {
                onError(-1, "");
                return;
            }
            // optString gives an empty string, not null, when token or username is missing.
            final String token = data.optString("token");
            final String username = data.optString("username");
            // Without a callback the success is dropped silently.
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(userId, token, username);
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
                        // This path never supplies a tip, so callers get null for it.
                        callback.onError(code, message, null);
                    }
                });
            }
        }

        @Override
        protected void onErrorWithData(final Integer code, final String message, final String data) {
            // instanceof is false for null, so a null callback also takes this branch, and onError
            // then drops it quietly.
            if (!(callback instanceof LoginErrorCallback)) {
                onError(code, message);
                return;
            }
            // The cast cannot fail, because the instanceof check above returned early for any
            // other callback.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((LoginErrorCallback) callback).onErrorDetail(code, message, null, data);
                }
            });
        }
    }
}
