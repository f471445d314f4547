/*
 * Requests and checks SMS verification codes for a phone number, and reports the outcome through
 * SendCallback or SmsCallback. Each public entry point first checks its arguments, then calls
 * ensureLoggedIn, and only then builds a request and hands it to FxHttpClient with a response
 * handler. When ApiEndpoints.SETTING_B is 1, sending uses a JSON body, a URL from buildSignedUrl
 * and KG-RC/KG-THash headers; otherwise it combines query and body maps with buildEntity and posts
 * to ApiEndpoints.SEND_MOBILE_CODE. SendHandler turns send responses into onSuccess(count,
 * businessId) or onFailure on mainHandler, and SmsVerifyHandler maps verify responses onto
 * SmsCallback.
 */
package com.dorvatia.love.modul.user.auth;

import android.content.Context;
import android.text.TextUtils;

import com.dorvatia.love.core.fingerprint.DeviceFingerprint;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.zaltatro.common.CommonState;
import com.zaltatro.common.player.kugouplayer.PlayerFacade;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class SmsApi extends BaseProtocol {

    private Context context;

    /**
     * Receives the send outcome: onSuccess gets the count and businessid fields of the response,
     * and onFailure gets 0 when no error code was supplied.
     */
    public interface SendCallback {
        void onSuccess(int count, int businessId);

        void onFailure(int errorCode, String errorMsg);

        void onNotLoggedIn();
    }

    /**
     * Receives the verify outcome; failures carry only a message, never an error code.
     */
    public interface SmsCallback {
        void onSuccess();

        void onFailure(String errorMsg);

        void onNotLoggedIn();
    }

    public SmsApi(Context appContext) {
        // Keeps the application context rather than the one passed in, so a short-lived context
        // such as an Activity is not retained for the life of this object.
        context = appContext.getApplicationContext();
    }

    /**
     * Same as sendSmsCodeWithName with an empty username, which the unsigned branch still sends as
     * the username query parameter.
     */
    public void sendSmsCode(String phone, int businessId, String verifycode, String verifykey, SendCallback callback) {
        sendSmsCodeWithName(phone, businessId, verifycode, verifykey, "", callback);
    }

    public void sendSmsCodeWithName(String phone, int businessId, String verifycode, String verifykey, String username,
                                    SendCallback callback) {
        // An empty or null phone fails at once with code 0, and a logged-out user gets
        // onNotLoggedIn synchronously; in both cases no request is made.
        if (TextUtils.isEmpty(phone)) {
            if (callback != null) {
                callback.onFailure(0, "手机号为空");
            }
            return;
        }
        if (!ensureLoggedIn(callback, true)) {
            return;
        }

        // Signed branch: the same jsonBody string is passed to buildSignedUrl and used as the
        // request entity, so the signed text and the sent text are identical.
        if (ApiEndpoints.SETTING_B == 1) {
            Map<String, Object> jsonParams = new HashMap<String, Object>();
            String dfid = DeviceFingerprint.getDefaultFingerprint();
            try {
                // A missing device fingerprint is replaced by "-" so buildSignedUrl always
                // receives a non-empty value.
                if (TextUtils.isEmpty(dfid)) {
                    dfid = "-";
                }
                String accessToken = "";

                Map<String, Object> pParams = new HashMap<String, Object>();
                String storedSession = PlayerFacade.getStoredSessionValue(null);
                int currentTimeSeconds;
                // The stored session value is treated as a millisecond timestamp when it parses:
                // for example, "123456789000" gives currentTimeSeconds 123456789 and is sent
                // unchanged as clienttime_ms. A null or non-numeric value makes Long.parseLong
                // throw, so the device clock in seconds is sent as clienttime instead, and only
                // one of the two keys ends up in the maps.
                try {
                    long timestamp = Long.parseLong(storedSession);
                    currentTimeSeconds = (int)(timestamp / 1000L);
                    jsonParams.put("clienttime_ms", storedSession);
                    pParams.put("clienttime_ms", storedSession);
                } catch (Exception e) {
                    currentTimeSeconds = (int)(System.currentTimeMillis() / 1000L);
                    jsonParams.put("clienttime", currentTimeSeconds);
                    pParams.put("clienttime", currentTimeSeconds);
                }
                jsonParams.put("plat", 1);
                if (!TextUtils.isEmpty(accessToken)) {
                    pParams.put("token", accessToken);
                    jsonParams.put("p", PlayerFacade.getEncodedValue(pParams));
                }
                jsonParams.put("businessid", businessId);
                if (!TextUtils.isEmpty(accessToken)) {
                    jsonParams.put("userid", accessToken);
                }
                // The phone was already checked as non-empty at the top of this method, so mobile
                // is always included here.
                if (!TextUtils.isEmpty(phone)) {
                    jsonParams.put("mobile", phone);
                }

                String jsonBody = toJsonString(jsonParams);
                String baseUrl = TextUtils.isEmpty(accessToken) ? "https://loginservice.example/v7/send_mobile_code" : "";
                String finalUrl = buildSignedUrl(baseUrl, currentTimeSeconds, dfid, jsonBody);

                StringEntity requestBody = new StringEntity(jsonBody);
                // The KG-THash header carries the first 7 hex digits of the protocol name's hash
                String key = "KugouLoginProtocol.loginBySms" + ".ezi";
                // Integer.toHexString gives up to 8 lowercase digits with no leading zeros. For
                // example, a hash of 0x1a2b3c4d gives "1a2b3c4d", which is cut to "1a2b3c4", while
                // a short result such as "abc" is kept whole because of Math.min.
                String tHash = Integer.toHexString(key.hashCode());
                tHash = tHash.substring(0, Math.min(tHash.length(), 7));

                Header[] headers;
                if (TextUtils.isEmpty(accessToken)) {
                    headers = new Header[] {
                            new BasicHeader("KG-RC", "1"),
                            new BasicHeader("KG-THash", tHash)
                    };
                } else {
                    headers = new Header[] {
                            new BasicHeader("KG-RC", "1"),
                            new BasicHeader("KG-THash", tHash),
                            new BasicHeader("userid", accessToken)
                    };
                }

                // SendHandler delivers the parsed result through mainHandler; its tag is empty
                // here.
                SendHandler handler = new SendHandler("", callback);
                FxHttpClient.getClientWithVerify()
                        .url(finalUrl)
                        .method("POST")
                        .contentType("application/json")
                        .headers(headers)
                        .entity(requestBody)
                        .execute(handler);
            } catch (Exception e) {
                // Any exception while building the request, such as one from the StringEntity
                // constructor, is only printed, and the callback then receives no call at all.
                e.printStackTrace();
            }
        } else {
            // Unsigned branch: mobile, businessid and username go into the query map, mobile also
            // goes into the body map, and buildEntity combines both. verifycode and verifykey are
            // added only as a pair, and only when verifycode is non-empty.
            Map<String, Object> queryParams = new HashMap<String, Object>();
            queryParams.put("mobile", phone);
            queryParams.put("businessid", businessId);
            queryParams.put("username", username);
            if (!TextUtils.isEmpty(verifycode)) {
                queryParams.put("verifycode", verifycode);
                queryParams.put("verifykey", verifykey);
            }
            Map<String, Object> bodyParams = new HashMap<String, Object>();
            bodyParams.put("mobile", phone);
            HttpEntity entity = buildEntity(queryParams, bodyParams);
            SendHandler handler = new SendHandler("", callback);
            FxHttpClient.getClientWithVerify()
                    .url(ApiEndpoints.SEND_MOBILE_CODE.getUrl())
                    .post()
                    .contentType("application/json")
                    .entity(entity)
                    .execute(handler);
        }
    }

    /**
     * Works like the signed branch of sendSmsCodeWithName, but the userid body field comes from
     * the userId argument. The phone is not pre-checked, so an empty phone just leaves mobile out
     * of the body.
     */
    public void sendSmsCodeForUser(String phone, String userId, int businessId, String verifycode, String verifykey,
                                   String username, SendCallback callback) {
        if (!ensureLoggedIn(callback, true)) {
            return;
        }

        if (ApiEndpoints.SETTING_B == 1) {
            Map<String, Object> jsonParams = new HashMap<String, Object>();
            String dfid = DeviceFingerprint.getDefaultFingerprint();
            try {
                if (TextUtils.isEmpty(dfid)) {
                    dfid = "-";
                }
                String token = "";

                Map<String, Object> pParams = new HashMap<String, Object>();
                String storedSession = PlayerFacade.getStoredSessionValue(null);
                int currentTimeSeconds;
                try {
                    long timestamp = Long.parseLong(storedSession);
                    currentTimeSeconds = (int)(timestamp / 1000L);
                    jsonParams.put("clienttime_ms", storedSession);
                    pParams.put("clienttime_ms", storedSession);
                } catch (Exception e) {
                    currentTimeSeconds = (int)(System.currentTimeMillis() / 1000L);
                    jsonParams.put("clienttime", currentTimeSeconds);
                    pParams.put("clienttime", currentTimeSeconds);
                }
                jsonParams.put("plat", 1);
                if (!TextUtils.isEmpty(token)) {
                    pParams.put("token", token);
                    jsonParams.put("p", PlayerFacade.getEncodedValue(pParams));
                }
                jsonParams.put("businessid", businessId);
                if (!TextUtils.isEmpty(userId)) {
                    jsonParams.put("userid", userId);
                }
                if (!TextUtils.isEmpty(phone)) {
                    jsonParams.put("mobile", phone);
                }

                String jsonBody = toJsonString(jsonParams);
                String baseUrl = TextUtils.isEmpty(token) ? "https://loginservice.example/v7/send_mobile_code" : "";
                String finalUrl = buildSignedUrl(baseUrl, currentTimeSeconds, dfid, jsonBody);

                StringEntity requestBody = new StringEntity(jsonBody);
                String key = "KugouLoginProtocol.loginBySms" + ".ezi";
                String tHash = Integer.toHexString(key.hashCode());
                tHash = tHash.substring(0, Math.min(tHash.length(), 7));

                Header[] headers;
                // The userid header is added only for a non-empty userId; otherwise only the KG-RC
                // and KG-THash headers are sent.
                if (TextUtils.isEmpty(userId)) {
                    headers = new Header[] {
                            new BasicHeader("KG-RC", "1"),
                            new BasicHeader("KG-THash", tHash)
                    };
                } else {
                    headers = new Header[] {
                            new BasicHeader("KG-RC", "1"),
                            new BasicHeader("KG-THash", tHash),
                            new BasicHeader("userid", userId)
                    };
                }

                SendHandler handler = new SendHandler("", callback);
                FxHttpClient.getClientWithVerify()
                        .url(finalUrl)
                        .method("POST")
                        .contentType("application/json")
                        .headers(headers)
                        .entity(requestBody)
                        .execute(handler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks a received code. An empty phone fails with a message, a logged-out user gets
     * onNotLoggedIn synchronously, and otherwise the request goes to CHECK_MOBILE_CODE.
     */
    public void submitSmsCode(String phone, int businessId, String verifycode, SmsCallback callback) {
        if (TextUtils.isEmpty(phone)) {
            if (callback != null) {
                callback.onFailure("手机号为空");
            }
            return;
        }
        if (businessId < 1 && businessId > 4) {
            if (callback != null) {
                callback.onFailure("业务ID：1注册;2绑定手机号;3手机找回密码;4验证旧手机号5登录");
            }
            return;
        }
        if (!ensureLoggedIn(callback, true)) {
            return;
        }

        HttpEntity entity = buildSmsCodeEntity(phone, businessId, verifycode);
        SmsVerifyHandler handler = new SmsVerifyHandler(callback);

        FxHttpClient.getClientWithVerify()
                .url(ApiEndpoints.CHECK_MOBILE_CODE.getUrl())
                .post()
                .contentType("application/json")
                .entity(entity)
                .execute(handler);
    }

    /**
     * Phone and businessid go into the query map and the code into the body map; buildEntity
     * merges them into one request entity.
     */
    private HttpEntity buildSmsCodeEntity(String phone, int businessId, String verifycode) {
        Map<String, Object> queryParams = new HashMap<String, Object>();
        queryParams.put("mobile", phone);
        queryParams.put("businessid", businessId);
        Map<String, Object> bodyParams = new HashMap<String, Object>();
        bodyParams.put("code", verifycode);
        return buildEntity(queryParams, bodyParams);
    }

    // Reports onNotLoggedIn to the callback (now or via the main handler) when the check fails
    private static boolean ensureLoggedIn(final Object callback, boolean runNow) {
        // Returns false without calling anything when callback is null. The type is checked at run
        // time, so an object implementing neither interface also gets false with no call. Every
        // shown caller passes runNow as true, so onNotLoggedIn runs on the caller's thread before
        // this method returns.
        if (!CommonState.isLoggedIn()) {
            if (callback != null) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Object target = callback;
                        if (target instanceof SendCallback) {
                            ((SendCallback) target).onNotLoggedIn();
                        } else if (target instanceof SmsCallback) {
                            ((SmsCallback) target).onNotLoggedIn();
                        }
                    }
                };
                if (runNow) {
                    runnable.run();
                } else {
                    postToMain(runnable);
                }
            }
            return false;
        }
        return true;
    }

    private static void postToMain(Runnable runnable) {
        // Reached only when runNow is false; the runnable is queued on mainHandler instead of
        // being run immediately.
        mainHandler.post(runnable);
    }

    /**
     * Adapts ResponseHandler results to SendCallback, always delivering through mainHandler when a
     * callback is set, so the callback runs on that handler's thread.
     */
    static class SendHandler extends ResponseHandler {
        private String tag;
        private SendCallback callback;

        SendHandler(String tag, SendCallback callback) {
            this.tag = tag;
            this.callback = callback;
        }

        @Override
        protected void onData(JSONObject data) {
            data.optString("msg");
            // Missing count or businessid fields read as 0 through optInt.
            int count = data.optInt("count");
            final int businessId = data.optInt("businessid");
            if (callback != null) {
                final int finalCount = count;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(finalCount, businessId);
                    }
                });
            }
        }

        @Override
        protected void onError(final Integer errorCode, String errorMsg) {
            if (callback != null) {
                // Code -1 is replaced by a fixed network-error message and 20010 by an
                // invalid-phone message. Any other code keeps the server text, and an empty text
                // falls back to a generic send-failure message. A null code reaches onFailure as
                // 0.
                if (errorCode != null && errorCode == -1) {
                    errorMsg = "网络异常";
                }
                if (errorCode != null && errorCode == 20010) {
                    errorMsg = "请填写有效的手机号码";
                }
                final String finalErrorMsg = TextUtils.isEmpty(errorMsg) ? "请求验证码失败" : errorMsg;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(errorCode == null ? 0 : errorCode.intValue(), finalErrorMsg);
                    }
                });
            }
        }

        @Override
        protected void onErrorWithData(Integer errorCode, String errorMsg, String extra) {
            // Any extra data is dropped, so this behaves exactly like onError.
            onError(errorCode, errorMsg);
        }
    }

    /**
     * Unlike SendHandler, calls SmsCallback directly on whatever thread delivers the response,
     * without mainHandler, and passes on only the message, not the error code.
     */
    static class SmsVerifyHandler extends ResponseHandler {
        private SmsCallback callback;

        public SmsVerifyHandler(SmsCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onData(JSONObject data) {
            if (callback != null) {
                callback.onSuccess();
            }
        }

        @Override
        protected void onError(Integer errorCode, String errorMsg) {
            if (callback != null) {
                callback.onFailure(errorMsg);
            }
        }

        @Override
        protected void onErrorWithData(Integer errorCode, String errorMsg, String extra) {
            onError(errorCode, errorMsg);
        }
    }
}
