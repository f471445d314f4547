/*
 * Posts a vendor-built JSON body to the push server and reports the result through HttpCallback.
 * request asks the subclass for the body and signs it with the key and secret. It then posts
 * asynchronously and translates the HTTP result and the server's JSON status into onSuccess or
 * onFail.
 */
package com.zaltatro.dorvatia.push.helper;

import android.text.TextUtils;

import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.request.RequestBuilderImpl;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushAgent;
import com.zaltatro.dorvatia.allinone.base.push.service.util.InternalUtils;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Reports a device's vendor push token (and the user it belongs to) to the push server: the
 * body each vendor builds is posted as JSON, signed with the vendor's key and secret
 * (md5(key + body + secret)). The server answers {"status":1} when stored.
 */
public abstract class AbsReportDeviceProtocol {
    public static final String REPORT_URL = "https://online.push.example/v1/report_device";

    protected final String apiKey;
    protected final String apiSecret;

    public AbsReportDeviceProtocol(String apiKey, String apiSecret) {
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
    }

    /**
     * Subclasses put the registration id and the user id into the body. A null or empty body stops
     * the request before any network call.
     */
    public abstract String buildBody(String regId, long kugouId);

    public void request(String regId, long kugouId, final HttpCallback callback) {
        String body = buildBody(regId, kugouId);
        if (TextUtils.isEmpty(body)) {
            if (callback != null) {
                // Fails with -1 without sending anything.
                callback.onFail(-1, "empty body");
            }
            return;
        }
        // A null key or secret counts as "". For example, key "k", body "{}" and secret "s" are
        // signed as the md5 of "k{}s".
        String sign = InternalUtils.getMd5((apiKey == null ? "" : apiKey) + body + (apiSecret == null ? "" : apiSecret));
        StringEntity entity = new StringEntity(body, "UTF-8");
        entity.setContentType("application/json");
        // The key and the signature travel in the query string, and the JSON body is posted as
        // UTF-8.
        RequestBuilderImpl.create(FAPushAgent.get().getApplication())
                .setUrl(REPORT_URL + "?appkey=" + (apiKey == null ? "" : apiKey) + "&sign=" + sign)
                .usePost()
                .setEntity(entity)
                .executeAsync(new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(HttpResponse<String> output) {
                        if (callback == null) {
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(output.data);
                            // Only status 1 counts as success. Otherwise the callback gets errcode
                            // (default -1) and the error text (default "").
                            if (json.optInt("status") == 1) {
                                callback.onSuccess(output.data);
                            } else {
                                callback.onFail(json.optInt("errcode", -1), json.optString("error"));
                            }
                        } catch (Exception e) {
                            // Also covers an answer that is not JSON, such as a null or HTML body.
                            callback.onFail(-1, "bad answer");
                        }
                    }

                    @Override
                    public void onFailure(HttpResponse<String> output) {
                        if (callback != null) {
                            // Passes on the transport's code, with "" when no exception is
                            // attached.
                            callback.onFail(output.code, output.error == null ? "" : output.error.getMessage());
                        }
                    }
                });
    }
}
