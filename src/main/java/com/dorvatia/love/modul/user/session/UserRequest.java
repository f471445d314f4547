/*
 * Builds the POST request for the friend condition endpoint, keyed by the current account id, and
 * supplies a callback base with success and failure hooks. Unlike NickNameRequest, any successful
 * answer counts as success, and no event is posted.
 */
package com.dorvatia.love.modul.user.session;

import android.text.TextUtils;

import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.dorvatia.allinone.base.net.request.RequestBuilder;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import java.util.HashMap;

public class UserRequest {

    public static RequestBuilder buildRequest() {
        HashMap<String, Object> params = new HashMap<>();
        // The account id is read from UserSession each time the request is built.
        params.put("kugouId", UserSession.getAccountId());
        final RequestBuilder request = FxHttpClient.getClientWithInterceptors();
        request.usePost().putAllParams(params).setUrl(ApiEndpoints.FRIEND_SET_CONDITION.getUrl());
        return request;
    }

    public static abstract class UserRequestCallback extends ResponseCallbacks.ResponseCallback {


        @Override
        public void onSuccess(Object result) {
            // A non-Integer result throws ClassCastException in this cast, even though the value
            // is then ignored.
            handleResult((Integer) result);
        }

        public void handleResult(Integer result) {
            // The result value is not checked, so 0, 1 or null all call onSucceeded.
            onSucceeded();
        }

        @Override
        public void onFail(Integer ret, String msg) {
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showShort(msg);
            } else {
                ToastUtils.showShort("提交信息失败");
            }
            onFailed();
        }

        @Override
        public void onNetworkError() {
            ToastUtils.showShort("请检查手机网络");
            onFailed();
        }

        public abstract void onSucceeded();

        public abstract void onFailed();
    }

    /** The name the condition pages call buildRequest() by. */
    public static RequestBuilder getInstance() {
        // Same as buildRequest.
        return buildRequest();
    }
}
