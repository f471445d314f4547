/*
 * Builds the POST request for the user-info endpoint and supplies a callback base that turns its
 * answer into success or failure hooks. The request carries a fixed client type and the partner id
 * from UserSession. Callers attach a NickNameRequestCallback, whose success path also posts a
 * CountHolder event. create and getInstance return buildRequest.
 */
package com.dorvatia.love.modul.user.session;

import android.text.TextUtils;

import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.me.entity.CountHolder;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.dorvatia.allinone.base.net.request.RequestBuilder;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class NickNameRequest {

    public static RequestBuilder buildRequest() {
        HashMap<String, Object> params = new HashMap<>();
        // clientType is always 1; partnerId is read from UserSession when the request is built.
        params.put("clientType", 1);
        params.put("partnerId", UserSession.getMode());
        final RequestBuilder request = FxHttpClient.getClientWithInterceptors();
        request.usePost().putAllParams(params).setUrl(ApiEndpoints.USER_INFO.getUrl());
        return request;
    }

    public static abstract class NickNameRequestCallback extends ResponseCallbacks.ResponseCallback {

        /**
         * Passed into the CountHolder event on success; 0 when the no-argument constructor is
         * used.
         */
        private int bindType;

        @Override
        public void onSuccess(Object result) {
            // The result must be an Integer or null; any other type throws ClassCastException
            // here.
            handleResult((Integer) result);
        }

        public NickNameRequestCallback() {
            bindType = 0;
        }

        public NickNameRequestCallback(int bindType) {
            this.bindType = bindType;
        }

        public void handleResult(Integer result) {
            // Only 0 counts as success, e.g. 0 calls onBindSucceeded and then posts the event,
            // while null or 1 shows the failure toast and calls onBindFailed.
            if (result != null && result == 0) {
                onBindSucceeded();
                CountHolder holder = new CountHolder(bindType);
                EventBus.getDefault().post(holder);
            } else {
                ToastUtils.showShort("提交信息失败");
                onBindFailed();
            }
        }

        @Override
        public void onFail(Integer ret, String msg) {
            // The server message is shown when present, otherwise a fixed text; onBindFailed runs
            // in both cases.
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showShort(msg);
            } else {
                ToastUtils.showShort("提交信息失败");
            }
            onBindFailed();
        }

        @Override
        public void onNetworkError() {
            ToastUtils.showShort("请检查手机网络");
            onBindFailed();
        }

        public abstract void onBindSucceeded();

        public abstract void onBindFailed();
    }

    /** The names the profile pages call buildRequest() by. */
    public static RequestBuilder create() {
        return buildRequest();
    }

    /**
     * Same as create.
     */
    public static RequestBuilder getInstance() {
        return buildRequest();
    }
}
