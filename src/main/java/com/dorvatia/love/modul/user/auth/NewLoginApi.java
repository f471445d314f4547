/*
 * Each login fills two maps: a plain JSON body, and a pParams map that PlayerFacade encodes into
 * p2 or p3. Each also adds the session values t1 and t2 and a client time. The body is serialised
 * once, buildSignedUrl signs the URL from that exact string, and the result is posted through
 * postJson or postJsonWithHeaders with a LoginApi.LoginResponseHandler, so results reach callers
 * as they do for LoginApi. Any exception while building is printed and swallowed. The PlayerFacade
 * calls run in a fixed order, with session processing before the stored client time is read.
 */
package com.dorvatia.love.modul.user.auth;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dorvatia.love.core.fingerprint.DeviceFingerprint;
import com.dorvatia.love.modul.utils.Md5Utils;
import com.zaltatro.common.player.kugouplayer.PlayerFacade;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * Builds JSON login requests (password, third party, token, SMS code) for fixed login URLs, and
 * hands results to LoginApi.LoginResponseHandler.
 */
public class NewLoginApi extends BaseProtocol {

    private Context context;

    public NewLoginApi(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /**
     * An exception thrown while building the request is only printed, so the callback is never
     * invoked.
     */
    public void loginByPassword(String account, String password, String captchaId, String captchaValue,
                                String smsCode, String smsCodeKey, final LoginApi.LoginCallback callback) {
        Map<String, Object> jsonParams = new HashMap<String, Object>();

        // A missing fingerprint becomes "-", which is then used to sign the URL and, where a
        // method sends dfid, placed in the body.
        String dfid = DeviceFingerprint.getDefaultFingerprint();
        try {
            if (TextUtils.isEmpty(dfid)) {
                dfid = "-";
            }

            Map<String, Object> pParams = new HashMap<String, Object>();

            // In every login method here, processAndStoreSession runs before the clienttime read
            // below. A null t1 or t2 is sent as "".
            String existingToken = PlayerFacade.getStringValue(null);
            String sessionValue = PlayerFacade.processAndStoreSession(null);
            String baseUrl = "";
            jsonParams.put("t1", existingToken == null ? "" : existingToken);
            jsonParams.put("t2", sessionValue == null ? "" : sessionValue);

            int currentTimeSeconds;
            // Milliseconds are used if the stored value parses, e.g. "1700000000123" becomes
            // 1700000000 seconds; otherwise the device clock in seconds is used.
            String clienttime = PlayerFacade.getStoredSessionValue(null);
            try {
                long timestamp = Long.parseLong(clienttime);
                currentTimeSeconds = (int)(timestamp / 1000L);
                jsonParams.put("clienttime_ms", clienttime);
                pParams.put("clienttime_ms", clienttime);
            } catch (Exception e) {
                // A null or non-numeric stored value lands here; the body then carries clienttime
                // in seconds instead of clienttime_ms, never both.
                currentTimeSeconds = (int)(System.currentTimeMillis() / 1000L);
                jsonParams.put("clienttime", currentTimeSeconds);
                pParams.put("clienttime", currentTimeSeconds);
            }

            jsonParams.put("dfid", dfid);
            jsonParams.put("plat", 1);
            // The account is passed through encodeUnicodeHex. The password travels only inside the
            // encoded p2 value.
            String encodedUsername = encodeUnicodeHex(account);
            jsonParams.put("username", encodedUsername);
            pParams.put("pwd", password);

            // These two p2 entries are added only when smsCode is non-empty.
            if (!TextUtils.isEmpty(smsCode)) {
                pParams.put("mobile", smsCode);
                pParams.put("code", smsCodeKey);
            }
            // p2 is encoded from pParams at this point, so any pParams entry must be added above
            // this line to reach the server.
            jsonParams.put("p2", PlayerFacade.getEncodedValue(pParams));

            // verifykey is sent only together with a non-empty captchaId.
            if (!TextUtils.isEmpty(captchaId)) {
                jsonParams.put("verifycode", captchaId);
                jsonParams.put("verifykey", captchaValue);
            }

            // Both capability flags are always sent as 1 by this method.
            jsonParams.put("support_face_verify", 1);
            jsonParams.put("support_multi", 1);

            // This hashes the raw stored clienttime string. String.valueOf turns null into "null",
            // which then becomes part of the hash input.
            String key = Md5Utils.md5(appId + signKey + getClientVersion() + String.valueOf(clienttime).toLowerCase());
            jsonParams.put("key", key);
            // The device model is URL-encoded before it goes into the body.
            jsonParams.put("dev", com.zaltatro.common.network.networkutils.UrlEncodeUtils.encode(android.os.Build.MODEL));

            // isEmpty("") is true, so finalUrl is always the fixed password-login URL and baseUrl
            // is not used for it.
            String finalUrl = TextUtils.isEmpty("") ? "https://loginservice.example/v8/login_by_pwd" : baseUrl;
            // The body is serialised once, and that same string is both signed into the URL and
            // sent, so every jsonParams change must come before this line or the signature will
            // not cover it.
            String jsonBody = toJsonString(jsonParams);
            String signedUrl = buildSignedUrl(finalUrl, currentTimeSeconds, dfid, jsonBody);

            StringEntity requestBody = new StringEntity(jsonBody, "UTF-8");
            // The KG-THash header carries the first 7 hex digits of the protocol name's hash
            String keyStr = "KugouLoginProtocol.loginByPwd" + ".ezi";
            // hashCode can be negative, which gives eight hex digits that are cut to seven; a
            // small positive hash such as 0x1a2b stays at four digits, which the Math.min allows.
            String tHash = Integer.toHexString(keyStr.hashCode());
            tHash = tHash.substring(0, Math.min(tHash.length(), 7));

            Header[] headers = new Header[] {
                    new BasicHeader("KG-RC", "1"),
                    new BasicHeader("KG-THash", tHash)
            };
            // postJsonWithHeaders sends nothing, and never calls the handler, when the signed URL
            // is empty.
            postJsonWithHeaders(signedUrl, headers, requestBody, new LoginApi.LoginResponseHandler(callback));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loginByThirdParty(int platformType, String openId, String accessToken, String uid,
                                  final LoginApi.LoginCallback callback) {
        // The same always-true isEmpty check fixes the open-platform URL.
        String finalUrl = TextUtils.isEmpty("") ? "https://loginservice.example/v5/login_by_openplat" : "";

        Map<String, Object> jsonParams = new HashMap<String, Object>();
        // Unlike the password login, dfid is not put in the body here; it only reaches
        // buildSignedUrl.
        String dfid = DeviceFingerprint.getDefaultFingerprint();
        try {
            if (TextUtils.isEmpty(dfid)) {
                dfid = "-";
            }

            Map<String, Object> pParams = new HashMap<String, Object>();
            String existingToken = PlayerFacade.getStringValue(null);
            String sessionValue = PlayerFacade.processAndStoreSession(null);
            jsonParams.put("t1", existingToken == null ? "" : existingToken);
            jsonParams.put("t2", sessionValue == null ? "" : sessionValue);

            int currentTimeSeconds;
            String clienttime = PlayerFacade.getStoredSessionValue(null);
            try {
                long timestamp = Long.parseLong(clienttime);
                currentTimeSeconds = (int)(timestamp / 1000L);
                jsonParams.put("clienttime_ms", clienttime);
                pParams.put("clienttime_ms", clienttime);
            } catch (Exception e) {
                currentTimeSeconds = (int)(System.currentTimeMillis() / 1000L);
                jsonParams.put("clienttime", currentTimeSeconds);
                pParams.put("clienttime", currentTimeSeconds);
            }

            // access_token goes in the plain body, not inside p2.
            jsonParams.put("access_token", accessToken);
            jsonParams.put("plat", 1);
            // uid is sent as m_account.
            jsonParams.put("m_account", uid);
            // third_appid is set only for platform types 36 and 1; any other type omits it.
            if (platformType == 36) {
                jsonParams.put("third_appid", "YOUR_WECHAT_APP_ID");
            } else if (platformType == 1) {
                jsonParams.put("third_appid", "YOUR_QQ_APP_ID");
            }

            // openid and partnerid appear only inside the encoded p2, never as plain body fields.
            pParams.put("openid", openId);
            pParams.put("partnerid", platformType);
            jsonParams.put("p2", PlayerFacade.getEncodedValue(pParams));
            jsonParams.put("dev", com.zaltatro.common.network.networkutils.UrlEncodeUtils.encode(android.os.Build.MODEL));

            String jsonBody = toJsonString(jsonParams);
            String signedUrl = buildSignedUrl(finalUrl, currentTimeSeconds, dfid, jsonBody);

            StringEntity requestBody = new StringEntity(jsonBody, "UTF-8");
            // A different protocol name goes into the hash here than in loginByPassword, so this
            // KG-THash is computed from different input.
            String key = "KugouLoginProtocol.loginByThirdparty" + ".ezi";
            String tHash = Integer.toHexString(key.hashCode());
            tHash = tHash.substring(0, Math.min(tHash.length(), 7));

            Header[] headers = new Header[] {
                    new BasicHeader("KG-RC", "1"),
                    new BasicHeader("KG-THash", tHash)
            };
            postJsonWithHeaders(signedUrl, headers, requestBody, new LoginApi.LoginResponseHandler(callback));
        } catch (Exception e) {
            // As in loginByPassword, a build failure is only printed, and the callback is never
            // called.
            e.printStackTrace();
        }
    }

    /**
     * The token goes into p3 through getEncodedValueV2 rather than p2, and no KG headers are
     * attached.
     */
    public void loginByToken(long userId, String token, final LoginApi.LoginCallback callback) {
        String baseUrl = "";
        // Fixed token-login URL; this call sends no dfid body field.
        String finalUrl = TextUtils.isEmpty("") ? "https://loginservice.example/v4/login_by_token" : "";

        Map<String, Object> jsonParams = new HashMap<String, Object>();
        String dfid = DeviceFingerprint.getDefaultFingerprint();
        try {
            if (TextUtils.isEmpty(dfid)) {
                dfid = "-";
            }

            Map<String, Object> pParams = new HashMap<String, Object>();
            String existingToken = PlayerFacade.getStringValue(null);
            String sessionValue = PlayerFacade.processAndStoreSession(null);
            jsonParams.put("t1", existingToken == null ? "" : existingToken);
            // baseUrl is empty here, so a null session value is sent as "", the same as t1.
            jsonParams.put("t2", sessionValue != null ? sessionValue : baseUrl);

            int currentTimeSeconds;
            String clienttime = PlayerFacade.getStoredSessionValue(null);
            try {
                long timestamp = Long.parseLong(clienttime);
                currentTimeSeconds = (int)(timestamp / 1000L);
                jsonParams.put("clienttime_ms", clienttime);
                pParams.put("clienttime_ms", clienttime);
            } catch (Exception e) {
                currentTimeSeconds = (int)(System.currentTimeMillis() / 1000L);
                jsonParams.put("clienttime", currentTimeSeconds);
                pParams.put("clienttime", currentTimeSeconds);
            }

            jsonParams.put("plat", 1);
            // userid travels in plain form, while the token is only inside p3.
            jsonParams.put("userid", userId);
            pParams.put("token", token);
            jsonParams.put("p3", PlayerFacade.getEncodedValueV2(pParams));
            jsonParams.put("dev", com.zaltatro.common.network.networkutils.UrlEncodeUtils.encode(android.os.Build.MODEL));

            String jsonBody = toJsonString(jsonParams);
            String signedUrl = buildSignedUrl(finalUrl, currentTimeSeconds, dfid, jsonBody);

            StringEntity requestBody = new StringEntity(jsonBody, "UTF-8");
            postJson(signedUrl, requestBody, new LoginApi.LoginResponseHandler(callback));
        } catch (Exception e) {
            // A build failure leaves the callback uncalled here too.
            e.printStackTrace();
        }
    }

    /**
     * An empty URL sends nothing and never calls the handler.
     */
    private void postJson(String url, HttpEntity entity, LoginApi.LoginResponseHandler handler) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Uses the verifying client, the same one LoginApi posts through.
        FxHttpClient.getClientWithVerify()
                .url(url)
                .method("POST")
                .contentType("application/json")
                .entity(entity)
                .execute(handler);
    }

    /**
     * The same request as postJson, with the given headers added.
     */
    private void postJsonWithHeaders(String url, Header[] headers, HttpEntity entity,
                                     LoginApi.LoginResponseHandler handler) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        FxHttpClient.getClientWithVerify()
                .url(url)
                .method("POST")
                .contentType("application/json")
                .headers(headers)
                .entity(entity)
                .execute(handler);
    }

    /**
     * Defaults: support_multi on, no nickname, sex 0, no paramId.
     */
    public void loginBySmsCode(String phone, long userId, String smsCode, LoginApi.LoginCallback callback) {
        loginBySmsCodeWithOptions(phone, userId, smsCode, true, null, 0, null, callback);
    }

    public void loginBySmsCodeWithOptions(String phone, long userId, String smsCode, boolean supportMulti,
                                          String nickname, int sex, String paramId, final LoginApi.LoginCallback callback) {
        String baseUrl = "";
        // Fixed verify-code login URL, from the same always-true check.
        String finalUrl = TextUtils.isEmpty("") ? "https://loginservice.example/v6/login_by_verifycode" : "";

        Map<String, Object> jsonParams = new HashMap<String, Object>();
        String dfid = DeviceFingerprint.getDefaultFingerprint();
        try {
            if (TextUtils.isEmpty(dfid)) {
                dfid = "-";
            }

            Map<String, Object> pParams = new HashMap<String, Object>();
            String existingToken = PlayerFacade.getStringValue(null);
            String sessionValue = PlayerFacade.processAndStoreSession(null);
            jsonParams.put("t1", existingToken == null ? "" : existingToken);
            jsonParams.put("t2", sessionValue != null ? sessionValue : baseUrl);

            int currentTimeSeconds;
            String clienttime = PlayerFacade.getStoredSessionValue(null);
            try {
                long timestamp = Long.parseLong(clienttime);
                currentTimeSeconds = (int)(timestamp / 1000L);
                jsonParams.put("clienttime_ms", clienttime);
                pParams.put("clienttime_ms", clienttime);
            } catch (Exception e) {
                currentTimeSeconds = (int)(System.currentTimeMillis() / 1000L);
                jsonParams.put("clienttime", currentTimeSeconds);
                pParams.put("clienttime", currentTimeSeconds);
            }

            jsonParams.put("dfid", dfid);
            jsonParams.put("plat", 1);
            // force_login is always 1 here, whereas LoginApi.loginByMobileCode lets the caller
            // choose.
            jsonParams.put("force_login", 1);

            // sex and pwd are sent only when a nickname is given.
            if (!TextUtils.isEmpty(nickname)) {
                jsonParams.put("nickname", nickname);
                jsonParams.put("sex", sex);
                // paramId is sent under the name pwd inside p2, and may be null.
                pParams.put("pwd", paramId);
            }

            if (!TextUtils.isEmpty(phone)) {
                // A non-empty phone is sent twice, in the plain body and inside p2; an empty one
                // is left out of both.
                jsonParams.put("mobile", phone);
                pParams.put("mobile", phone);
            }

            // userid is sent only for positive ids; 0 leaves it out of both maps.
            if (userId > 0) {
                jsonParams.put("userid", userId);
                pParams.put("userid", userId);
            }

            // The code is always put into p2, even when it is null or empty.
            pParams.put("code", smsCode);
            jsonParams.put("p2", PlayerFacade.getEncodedValue(pParams));
            jsonParams.put("dev", com.zaltatro.common.network.networkutils.UrlEncodeUtils.encode(android.os.Build.MODEL));
            jsonParams.put("businessid", 5);

            // When false, support_multi is left out rather than sent as 0.
            if (supportMulti) {
                jsonParams.put("support_multi", 1);
            }

            String jsonBody = toJsonString(jsonParams);
            String signedUrl = buildSignedUrl(finalUrl, currentTimeSeconds, dfid, jsonBody);

            StringEntity requestBody = new StringEntity(jsonBody, "UTF-8");
            // This is the same key string as SmsApi's send methods, so the KG-THash value matches
            // theirs.
            String key = "KugouLoginProtocol.loginBySms" + ".ezi";
            String tHash = Integer.toHexString(key.hashCode());
            tHash = tHash.substring(0, Math.min(tHash.length(), 7));

            Header[] headers = new Header[] {
                    new BasicHeader("KG-RC", "1"),
                    new BasicHeader("KG-THash", tHash)
            };
            postJsonWithHeaders(signedUrl, headers, requestBody, new LoginApi.LoginResponseHandler(callback));
        } catch (Exception e) {
            // A build failure is printed only, and no callback follows.
            e.printStackTrace();
        }
    }
}
