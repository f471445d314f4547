/*
 * Adapts the network layer's ResponseCallback for code that wants only the payload of a
 * BaseResponseEntity. A success whose body carries code 0 goes to handleData with body.data. Any
 * other success, and every failure, goes to handleResponse with the raw response, after a toast if
 * a subclass overrides getErrorMessage.
 */
package com.dorvatia.love.core.network.api;

import android.text.TextUtils;

import com.dorvatia.love.core.ToastUtils;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

/**
 * 网络请求回调基类
 */
public abstract class ApiCallback<T> implements ResponseCallback<BaseResponseEntity<T>> {
    /**
     * 请求成功且有正确数据返回
     *
     * @param data 返回的数据
     */
    public abstract void handleData(T data);

    /**
     * 处理原始数据
     *
     * @param response 未经处理的数据
     */
    public abstract void handleResponse(HttpResponse<BaseResponseEntity<T>> response);

    @Override
    public void onSuccess(HttpResponse<BaseResponseEntity<T>> response) {
        // Code 0 is the only success case, and data may still be null here; a null response or
        // body is treated as an error.
        if (response != null && response.body != null && response.body.code == 0) {
            handleData(response.body.data);
        } else {
            if (!TextUtils.isEmpty(getErrorMessage())) {
                showError(response, getErrorMessage());
            }
            handleResponse(response);
        }
    }

    @Override
    public void onFailure(HttpResponse<BaseResponseEntity<T>> response) {
        if (!TextUtils.isEmpty(getErrorMessage())) {
            showError(response, getErrorMessage());
        }
        handleResponse(response);
    }

    protected void showError(HttpResponse<BaseResponseEntity<T>> response, String defaultMsg) {
        // The server's msg takes priority over the subclass default, and a null response falls
        // back to defaultMsg.
        if (response != null && response.body != null && !TextUtils.isEmpty(response.body.msg)) {
            ToastUtils.showShort(response.body.msg);
        } else {
            ToastUtils.showShort(defaultMsg);
        }
    }

    /**
     * Null or empty keeps both error paths silent; override it to get a default toast.
     */
    protected String getErrorMessage() {
        return null;
    }
}
