/*
 * Builds signed JSON request bodies and signed query strings for user-account HTTP calls, and
 * turns raw replies into callbacks. Subclasses pass their own parameters; buildEntity,
 * buildEntityAt or buildRequestEntity add appid, client version, mid, android id, a client time
 * and an MD5 key, then serialize everything with toJsonString into a UTF-8 entity. buildSignedUrl
 * instead appends similar fields and an MD5 signature over them and the body to the URL. The
 * nested ResponseHandler reads the reply's status field and routes to onData, onError or
 * onErrorWithData. The appId, signKey and encryptKey fields are read by every signing and
 * encryption step.
 */
package com.dorvatia.love.modul.user.auth;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorvatia.love.common.utils.EncryptUtils;
import com.dorvatia.love.modul.utils.Md5Utils;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import java.nio.charset.UnsupportedCharsetException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseProtocol {

    /**
     * Bound to the main looper and shared by all instances, so subclass handlers can post
     * callbacks to the UI thread from whatever thread the HTTP client replies on.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Sent in every body and query string and mixed into every signature; protected, so subclasses
     * may replace it.
     */
    protected int appId = 3130;
    /**
     * Secret placed before and after the buildSignedUrl digest input and inside buildSignature's
     * input.
     */
    protected String signKey = "";
    /**
     * Passed to EncryptUtils.encrypt for the encrypted part of the buildEntityAt body.
     */
    protected String encryptKey = "";

    public static int sequence = 1;

    /**
     * 获取当前 UTC 时间戳（秒）
     *
     * @return UTC 时间戳
     */
    protected long getTimestamp() {
        // Calendar millis are counted from the epoch whatever the locale, so dividing by 1000
        // gives whole Unix seconds; for example 12,345 ms becomes 12.
        return Calendar.getInstance(Locale.CHINA).getTimeInMillis() / 1000;
    }

    /**
     * The digest input is signKey, then six name=value pairs with no separators in alphabetical
     * order, then body, then signKey again; for appId 3130 and timestamp 100 it starts with
     * signKey followed by "appid=3130clienttime=100clientver=". The parameter mid fills dfid,
     * while the mid field comes from getMid(). The body must be sent exactly as passed here, or
     * the signature will not match it. Values are appended without URL encoding.
     */
    protected String buildSignedUrl(String url, int timestamp, String mid, String body) {
        int clientVersion = getClientVersion();
        String machineId = getMid();
        String androidId = getAndroidId();
        String signature = Md5Utils.md5(new StringBuilder().append(signKey)
                .append("appid=" + appId +
                        "clienttime=" + timestamp +
                        "clientver=" + clientVersion +
                        "dfid=" + mid +
                        "mid=" + machineId +
                        "uuid=" + androidId)
                .append(body).append(signKey).toString());

        // The query pairs follow the same order and values as the digest input, joined by
        // ampersands, with the signature added last.
        StringBuilder sb = new StringBuilder(url).append("?")
                .append("appid=" + appId)
                .append("&clienttime=" + timestamp)
                .append("&clientver=" + clientVersion)
                .append("&dfid=" + mid)
                .append("&mid=" + machineId)
                .append("&uuid=" + androidId)
                .append("&signature=" + signature);

        return sb.toString();
    }

    /**
     * 将Map转化为json字符串
     */
    protected static String toJsonString(Map params) {
        // Null or empty maps give an empty string rather than an empty JSON object. Every value
        // must be non-null, because getClass is called on each one.
        if (null == params || params.size() == 0) {
            return "";
        }
        String jsonStr = "{";
        Set<Map.Entry<String, Object>> entrySet = params.entrySet();
        for (Map.Entry<String, Object> entry : entrySet) {
            jsonStr += "\"" + entry.getKey() + "\":";
            // Only Integer and Long are written as bare numbers; booleans, doubles and nested maps
            // all go through JSONObject.quote and become JSON strings. Keys are written without
            // escaping. For example appid=3130 and mid=x give {"appid":3130,"mid":"x"}, in the
            // map's iteration order.
            if (entry.getValue().getClass() == Integer.class || entry.getValue().getClass() == Long.class) {
                jsonStr += entry.getValue() + ",";
            } else {
                jsonStr += JSONObject.quote(String.valueOf(entry.getValue())) + ",";
            }
        }
        // lastIndexOf finds the comma added after the final pair, even when keys or values contain
        // commas of their own.
        int lastIndex = jsonStr.lastIndexOf(",");
        return jsonStr.substring(0, lastIndex) + "}";
    }

    /**
     * If containsChinese finds a match, every char is replaced by its lowercase hex code with no
     * padding or separator, so 'a' gives "61" and 0x4E2D gives "4e2d"; otherwise the input comes
     * back unchanged. The input must be non-null.
     */
    public static String encodeUnicodeHex(String str) {
        if (containsChinese(str)) {
            String temp = "";
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                int code = (int) c;
                String value = Integer.toHexString(code);

                if (value.length() == 3) {
                    value = "" + value;
                } else if (value.length() == 2) {
                    value = "" + value;
                } else if (value.length() == 1) {
                    value = "" + value;
                }

                temp += "" + value;
            }
            return temp;
        }
        return str;
    }

    /**
     * Stops at the first char whose code lies in the tested range, which starts at 19968; an empty
     * string returns false.
     */
    private static boolean containsChinese(String str) {
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c >= 19968 && c <= 171941) {
                return true;
            }
        }
        return false;
    }

    /**
     * clientTime is timestampMs when it is positive and timestamp otherwise. The same test picks
     * whether clienttime_ms or clienttime is sent, so the signed time always equals the sent time.
     * For example, timestamp 100 and timestampMs 100123 sign 100123 and send clienttime_ms=100123.
     * A null map counts as empty.
     */
    protected HttpEntity buildRequestEntity(long timestamp, long timestampMs, Map<String, Object> jsonParams) {
        if (jsonParams == null) {
            jsonParams = new HashMap();
        }

        int clientVersion = getClientVersion();
        String mid = getMid();
        long clientTime = (timestampMs > 0) ? timestampMs : timestamp;

        String key = buildSignature(appId, signKey, clientVersion, clientTime);

        // 不改变参数map
        Map<String, Object> params = new HashMap<String, Object>(jsonParams);

        // These puts run after the copy, so they overwrite any caller entries with the same names.
        params.put("appid", appId);
        params.put("clientver", clientVersion);
        params.put("mid", mid);
        params.put("android_id", getAndroidId());

        if (timestampMs > 0) {
            params.put("clienttime_ms", timestampMs);
        } else {
            params.put("clienttime", timestamp);
        }

        params.put("key", key);

        StringEntity entity = null;
        try {
            entity = new StringEntity(toJsonString(params), "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        // Null when the entity cannot be built with UTF-8, because the exception above is only
        // printed.
        return entity;
    }

    protected static String buildSignature(int appId, String signkey, int clientVersion, long clienttime) {
        // The parts are concatenated with no separators: appId 3130, signkey "k", version 5 and
        // time 100 hash the text "3130k5100".
        return Md5Utils.md5(appId + signkey + clientVersion + clienttime);
    }

    protected String getMid() {
        // The value sent as mid and used in signatures is the app channel; subclasses may override
        // this.
        return AppHelper.getChannel();
    }

    protected String getAndroidId() {
        return AppHelper.getAndroidId();
    }

    /**
     * Get the appVersionCode of the client.
     */
    protected int getClientVersion() {
        return AppHelper.getVersionCode();
    }

    protected String buildEncryptedJson(Map<String, Object> params, long timestamp) {
        String encrypted = "";
        // Null or empty maps give an empty string and are not encrypted. Otherwise the given
        // timestamp overwrites any clienttime the caller put in the map, and the JSON text is
        // encrypted with encryptKey.
        if (null != params && !params.isEmpty()) {
            JSONObject enryptJSONObject = new JSONObject(params);
            try {
                enryptJSONObject.put("clienttime", timestamp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            encrypted = encrypt(enryptJSONObject.toString());
        }

        return encrypted;
    }

    protected String encrypt(String json) {
        String encyptedStr = null;
        // Protected, so subclasses can change how the JSON text is encrypted.
        encyptedStr = EncryptUtils.encrypt(json, encryptKey);
        return encyptedStr;
    }

    protected HttpEntity buildEntity(Map<String, Object> clearTextParams, Map<String, Object> encryptedParams) {
        // Uses the current Unix seconds; call buildEntityAt directly to sign with a fixed time.
        long timestamp = getTimestamp();
        return buildEntityAt(timestamp, clearTextParams, encryptedParams);
    }

    /**
     * One timestamp feeds the key, the encrypted JSON and the clienttime field, so all three
     * agree. Null maps count as empty. The encrypted text becomes one field of the plain body, and
     * the common fields overwrite caller keys of the same name. Returns null if the UTF-8 entity
     * cannot be built.
     */
    protected HttpEntity buildEntityAt(long timestamp, Map<String, Object> clearTextParams, Map<String, Object> encryptedParams) {
        if (null == clearTextParams) {
            clearTextParams = new HashMap<String, Object>();
        }

        if (null == encryptedParams) {
            encryptedParams = new HashMap<String, Object>();
        }

        int clientVersion = getClientVersion();
        String mid = getMid();
        String key = buildSignature(appId, signKey, clientVersion, timestamp);
        String encrypted = buildEncryptedJson(encryptedParams, timestamp);

        // 不改变参数map
        Map<String, Object> params = new HashMap<String, Object>(clearTextParams);

        params.put("appid", appId);
        params.put("clientver", clientVersion);
        params.put("mid", mid);
        params.put("clienttime", timestamp);
        params.put("key", key);
        params.put("", encrypted);
        params.put("android_id", getAndroidId());

        StringEntity entity = null;
        try {
            entity = new StringEntity(toJsonString(params), "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        return entity;
    }

    /**
     * Maps known server error codes to user-facing text. Unknown codes give null, which callers
     * pass on as the message, so handlers must accept a null message.
     */
    protected static String getErrorMessage(int code) {
        if (code == 30714) {
            return "\u521b\u5efa\u65b0\u7528\u6237\u5931\u8d25";
        }
        if (code == 30703) {
            return "\u7528\u6237\u5e10\u53f7\u4e0d\u5b58\u5728";
        }
        if (code == 30710) {
            return "\u7528\u6237\u540d\u5df2\u5b58\u5728";
        }
        if (code == 30704) {
            return "\u8bfb\u53d6\u7528\u6237\u4fe1\u606f\u5931\u8d25";
        }
        if (code == 30705) {
            return "";
        }
        if (code == 30701) {
            return "";
        }
        if (code == 30706) {
            return "\u767b\u5f55\u5931\u8d25\u6b21\u6570\u592a\u591a";
        }
        if (code == 30505) {
            return "\u6ce8\u518c\u6b21\u6570\u8fc7\u591a\uff0cIP\u9650\u5236";
        }
        if (code == 30502) {
            return "\u64cd\u4f5c\u592a\u9891\u7e41\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
        }
        if (code == 20015) {
            return "您今天的验证次数用光了，请明天重试";
        }
        if (code == 20020) {
            return "验证码已过期，请重新获取";
        }
        if (code == 20021) {
            return "";
        }
        if (code == 30702) {
            return "";
        }
        if (code == 30711) {
            return "";
        }
        if (code == 30713) {
            return "从分配池获取kugouid失败";
        }
        if (code == 30712) {
            return "手机号已存在";
        }
        if (code == 30709) {
            return "本次操作需要验证码";
        }
        if (code == 30798) {
            return "账号安全风险较低，需要绑定手机";
        }
        if (code == 30715) {
            return "注册太过频繁，请稍后再试";
        }
        if (code == 30733) {
            return "手机号已被占用";
        }
        if (code == 30799) {
            return "该手机号绑定次数过多";
        }
        if (code == 30795) {
            return "2017年7月10日后不支持新用户使用微博\\人人\\天翼登录，请使用其他登录方式";
        }
        return null;
    }

    /**
     * Adapts ResponseCallback to the hooks onData, onError and onErrorWithData; subclasses must
     * implement the first two, and the third does nothing by default. The hooks run on whatever
     * thread the HTTP client calls back on.
     */
    public static abstract class ResponseHandler implements ResponseCallback<String> {

        /**
         * 是否使用根节点数据
         */
        boolean useRootObject = false;

        /**
         * Cleared on each failure and error path before the hooks run, and exposed through
         * getResponseData.
         */
        String responseData;

        @Override
        public void onFailure(HttpResponse<String> response) {
            if (null == response) {
                this.onError(200001, "");
                return;
            }

            Throwable t = response.throwable;
            responseData = "";

            int code = 100000;
            String message = "";
            String errorMessage = null != t ? t.getMessage() : null;

            if (null != t) {
                if (t instanceof ConnectTimeoutException || t instanceof SocketTimeoutException) {
                    code = 100001;
                } else if (t instanceof HttpResponseException) {
                    code = response.statusCode;
                } else if (t instanceof HttpHostConnectException) {
                    code = 100003;
                } else if (t instanceof UnknownHostException || (null != errorMessage && errorMessage.contains("UnknownHostException"))) {
                    code = 100002;
                } else if (t instanceof MalformedURLException) {
                    code = 100004;
                } else if (null != errorMessage && errorMessage.contains("NPE in HttpClient")) {
                    code = 100005;
                } else if (t instanceof NoHttpResponseException) {
                    code = 100006;
                } else if (t instanceof SocketException) {
                    if (null != errorMessage && errorMessage.contains("Connection reset")) {
                        code = 100007;
                    }
                }
            }

            handleSpecialCode(code);

            this.onError(code, message);
        }

        /**
         * 处理请求特殊返回码
         *
         * @param code
         */
        private void handleSpecialCode(int code) {
            switch (code) {
                case 2001005:
                case 2001008:
                case 2000001:
                case 2000002:
                case 2000003:
                    responseData = "";
                    break;
            }

        }

        @Override
        public void onSuccess(HttpResponse<String> response) {
            if (null == response || null == response.data) {
                this.onError(200001, "");
            } else {
                String dataStr = response.data;
                if (TextUtils.isEmpty(dataStr)) {
                    this.onError(-1, "");
                } else {
                    try {
                        JSONObject rootObj = new JSONObject(dataStr);
                        int status = rootObj.optInt("status");

                        if (status == 1) {
                            // 正常返回, 返回数据
                            JSONObject dataObj = rootObj.optJSONObject("data");

                            // 是否使用根节点
                            if (useRootObject) {
                                onData(rootObj);
                            } else {
                                // dataObj is null when "data" is missing or is not an object, and
                                // onData then receives null.
                                onData(dataObj);
                            }
                        } else {
                            // A missing error_code becomes -1, which getErrorMessage does not
                            // know, so the message is null.
                            int code = rootObj.optInt("error_code", -1);
                            String message = getErrorMessage(code);
                            String errorData = rootObj.optString("data");
                            FxLogger.warn("BaseKugouProtocol", "errorMsg:" + message);

                            responseData = "";

                            // Android's optString returns the text "null" for a JSON null, so this
                            // check treats it like an absent data field.
                            if (TextUtils.isEmpty(errorData) || errorData.trim().equals("null")) {
                                this.onError(code, message);
                            } else {
                                // For these two codes the mapped message is kept and the data text
                                // is passed only as the third argument. For example, status 0 with
                                // error_code 30712 and data "x" calls onErrorWithData(30712, "x",
                                // "x").
                                if (code != 30768 && code != 34216) {
                                    message = errorData;
                                }
                                this.onErrorWithData(code, message, errorData);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        responseData = "";
                        this.onError(-1, e.getMessage());
                    }
                }
            }
        }

        protected abstract void onData(JSONObject data);

        protected void onErrorWithData(Integer code, String message, String data) {
        }

        protected abstract void onError(Integer code, String message);

        protected String getResponseData() {
            return responseData;
        }

        /**
         * Set this before the request runs if onData should get the whole root object instead of
         * its data field.
         */
        public void setUseRootObject(boolean useRootObject) {
            this.useRootObject = useRootObject;
        }
    }

}
