/*
 * Wraps authenticated HTTP calls. post turns JSON parameters into a string map, checks the login
 * flag, and sends the map through the verifying FxHttpClient with a handler configured from this
 * instance's keys. The handler parses the body of a 200 response as JSON and reads the code under
 * codeKey. On success it returns the data field; otherwise it returns the error code and message
 * fields, so callers only ever see onSuccess, onError or onLoginRequired. A non-200 response keeps
 * the HTTP status as the error code, with empty data.
 */
package com.dorvatia.love.modul.auth.request;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthHttpRequest {



    public interface AuthHttpCallback {
        void onSuccess(String data);
        void onError(int code, String message);
        void onLoginRequired();
    }

    /**
     * A new handler is created for each request and carries its own copy of the key configuration.
     */
    private static class AuthResponseHandler implements ResponseCallback<String> {

        private AuthHttpCallback callback;
        private String codeKey = "";
        private String dataKey = "data";
        private int successCode = 0;
        private String errorCodeKey = "";
        private String messageKey = "msg";
        private boolean verbose;

        public AuthResponseHandler(AuthHttpCallback callback) {
            this.callback = callback;
        }

        public void setCodeKey(String key) {
            // An empty key is ignored and the previous key is kept; the success code has no such
            // guard.
            if (TextUtils.isEmpty(key)) {
                return;
            }
            codeKey = key;
        }

        public void setDataKey(String key) {
            if (TextUtils.isEmpty(key)) {
                return;
            }
            dataKey = key;
        }

        public void setSuccessCode(int successCode) {
            this.successCode = successCode;
        }

        public void setErrorCodeKey(String key) {
            if (TextUtils.isEmpty(key)) {
                return;
            }
            errorCodeKey = key;
        }

        public void setMessageKey(String key) {
            if (TextUtils.isEmpty(key)) {
                return;
            }
            messageKey = key;
        }

        public void setVerbose(boolean value) {
            verbose = value;
        }

        @Override
        public void onSuccess(HttpResponse<String> response) {
            // A null response goes to onFailure, which reports code -1 with a null message.
            if (response == null) {
                onFailure(response);
                return;
            }
            int responseCode = response.code;
            String responseContent = response.data;
            // For a non-200 status the HTTP code becomes the result code, and it only counts as
            // success if it equals successCode.
            int code = responseCode;
            String data = "";
            if (responseCode == 200) {
                JSONObject result;
                try {
                    result = new JSONObject(responseContent);
                    // A missing or non-integer code field reads as -1. Example with the default
                    // keys: {"code":0,"data":"true"} gives onSuccess("true"), while
                    // {"code":5,"msg":"x"} gives onError(5, "x").
                    code = result.optInt(codeKey, -1);
                    if (code == successCode) {
                        data = result.optString(dataKey);
                    } else {
                        // With the keys set in doRequest, errorCodeKey is the same key as codeKey,
                        // so the error code is the code just read.
                        code = result.optInt(errorCodeKey, -1);
                        data = result.optString(messageKey, "");
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    // A body that cannot be parsed on a 200 status is reported as error 200001
                    // with empty data.
                    code = 200001;
                    data = "";
                }
            }
            if (callback != null) {
                if (code == successCode) {
                    callback.onSuccess(data);
                } else {
                    callback.onError(code, data);
                }
            }
        }

        @Override
        public void onFailure(HttpResponse<String> response) {
            if (callback != null) {
                // A failure carries the HTTP status when a response exists and -1 otherwise, and
                // it never carries a message.
                callback.onError(response != null ? response.code : -1, null);
            }
        }
    }

    private Context context;
    private boolean verbose;
    /**
     * These defaults are copied into each response handler; success means the code field equals 0.
     */
    private String codeKey = "code";
    private String dataKey = "data";
    private int successCode = 0;
    private String errorCodeKey = "code";
    private String messageKey = "msg";
    private Header[] headers = null;

    public AuthHttpRequest(Context context, boolean verbose) {
        this.context = context;
        this.verbose = verbose;
    }

    public AuthHttpRequest(Context context) {
        this(context, false);
    }

    protected void post(String url, JSONObject params, AuthHttpCallback callback) {
        doRequest(true, url, params, callback);
    }

    private void doRequest(boolean isPost, String url, JSONObject jsonParams, AuthHttpCallback callback) {
        // Without the login flag the request is not sent, and the callback gets onLoginRequired.
        if (!checkLogin(callback)) {
            return;
        }
        HashMap<String, Object> params = toMap(jsonParams);
        WeakReference<Context> weakContext = new WeakReference<>(context);
        AuthResponseHandler responseHandler = new AuthResponseHandler(callback);
        responseHandler.setVerbose(verbose);
        responseHandler.setCodeKey(codeKey);
        responseHandler.setDataKey(dataKey);
        responseHandler.setSuccessCode(successCode);
        responseHandler.setErrorCodeKey(errorCodeKey);
        responseHandler.setMessageKey(messageKey);
        if (isPost) {
            // The two branches differ only in the HTTP method.
            FxHttpClient.getClientWithVerify().post().headers(headers).url(url).params(params).execute(responseHandler);
        } else {
            FxHttpClient.getClientWithVerify().get().headers(headers).url(url).params(params).execute(responseHandler);
        }
    }

    private HashMap<String, Object> toMap(JSONObject jsonParams) {
        HashMap<String, Object> params = new HashMap<>();
        if (jsonParams != null) {
            Iterator<String> iterator = jsonParams.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Each value is flattened to its string form with optString, so numbers and nested
                // objects are sent as text.
                params.put(key, jsonParams.optString(key));
            }
        }
        return params;
    }

    private boolean checkLogin(AuthHttpCallback callback) {
        if (!AppHelper.isCustomFlagEnabled()) {
            if (callback != null) {
                callback.onLoginRequired();
            }
            return false;
        }
        return true;
    }
}
