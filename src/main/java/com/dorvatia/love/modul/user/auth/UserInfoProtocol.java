/*
 * Posts a user info request. The JSON body holds userid, type, two values from PlayerFacade, an
 * encoded map with the token and a client time, and a clienttime or clienttime_ms field. The URL
 * is signed over that exact body with buildSignedUrl, and the request goes out through
 * FxHttpClient with two fixed headers. UserInfoResponseHandler posts each result to the caller's
 * UserInfoCallback on the main thread. Any exception while building is printed and swallowed, and
 * the callback is not called in that case.
 */
package com.dorvatia.love.modul.user.auth;

import android.content.Context;
import android.text.TextUtils;

import com.dorvatia.love.core.fingerprint.DeviceFingerprint;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.zaltatro.common.player.kugouplayer.PlayerFacade;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class UserInfoProtocol extends BaseProtocol {

    private Context context;

    public UserInfoProtocol(Context context) {
        // Keeps the application context rather than the one passed in, so holding this object does
        // not hold an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * @param userId   用户userid
     * @param type     请求类型
     * @param token    用户token
     * @param callback
     */
    public void requestUserInfo(long userId, int type, String token, final UserInfoCallback callback) {
        // Unix seconds cast to int; used for the URL signature and as the clienttime fallback.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        String fingerPrint = DeviceFingerprint.getFingerprint();
        // When no fingerprint is available, "-" is sent in the dfid field.
        String mid = TextUtils.isEmpty(fingerPrint) ? "-" : fingerPrint;
        String url = ApiEndpoints.GET_USER_INFO_V4.getUrl();

        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("userid", userId);
            params.put("type", type);

            String token_, token_sig_, session_;
            token_ = PlayerFacade.getStringValue(null);
            token_sig_ = PlayerFacade.processAndStoreSession(null);

            params.put("", token_ == null ? "" : token_);
            params.put("", token_sig_ == null ? "" : token_sig_);

            Map<String, Object> dataMap = new HashMap<String, Object>();

            long clienttime_ms = 0;
            try {
                // If the stored session value does not parse as a long (a null string also
                // throws), the catch below puts the seconds timestamp in the encoded map as
                // clienttime.
                String sessionstr = PlayerFacade.getStoredSessionValue(null);
                clienttime_ms = Long.parseLong(sessionstr);
                dataMap.put("clienttime_ms", clienttime_ms);
            } catch (Exception e) {
                e.printStackTrace();
                dataMap.put("clienttime", timestamp);
            }

            dataMap.put("token", token);

            session_ = PlayerFacade.encodeMap(dataMap);
            params.put("", session_);

            // Mirrors the choice made above, except that a parsed value of zero or less stays in
            // the encoded map while the outer body falls back to clienttime.
            if (clienttime_ms > 0) {
                params.put("clienttime_ms", clienttime_ms);
            } else {
                params.put("clienttime", timestamp);
            }
            // Serialized once, so the string that is signed is exactly the string that is sent.
            String paramsJson = toJsonString(params);
            url = buildSignedUrl(url, timestamp, mid, paramsJson);

            HttpEntity entity = new StringEntity(paramsJson);

            // Hex of a fixed string's hash code. A negative hash gives 8 hex digits and a positive
            // one may give fewer, so the min keeps substring within range and takes at most 7.
            String key = Integer.toHexString("KugouBindMobileProtocol.getUserInfo2.ezi".hashCode());
            int len = Math.min(key.length(), 7);

            Header[] headers = new Header[]{
                    new BasicHeader("", "1"),
                    new BasicHeader("", key.substring(0, len))
            };
            post(url, headers, entity, new UserInfoResponseHandler(callback));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the request through the verifying client with a JSON content type; the handler
     * receives the reply asynchronously.
     */
    private void post(String url, Header[] headers, HttpEntity entity, UserInfoResponseHandler responseHandler) {
        FxHttpClient.getClientWithVerify().newRequest().url(url).headers(headers).entity(entity).contentType("application/json").execute(responseHandler);
    }

    /**
     * Both methods are called on the main thread through mainHandler.
     */
    public interface UserInfoCallback {

        void onError(int code, String message);

        void onData(JSONObject data);
    }

    /**
     * Reposts each result onto the main thread; with a null callback, results are dropped.
     */
    static class UserInfoResponseHandler extends BaseProtocol.ResponseHandler {

        private UserInfoCallback callback;

        UserInfoResponseHandler(UserInfoCallback callback) {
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
         * Errors that carry data are passed on as plain errors, and the data text is dropped.
         */
        @Override
        protected void onErrorWithData(Integer code, String message, String data) {
            onError(code, message);
        }
    }
}
