/*
 * Splits a BaseResponseEntity response between handleData and handleResponse, as ApiCallback does,
 * but decides success by whether body.data is present rather than by the response code. A success
 * with non-null data goes to handleData. Everything else, including every failure, goes to
 * handleResponse after an optional toast.
 */
package com.dorvatia.love.core.network.api;

import android.text.TextUtils;

import com.dorvatia.love.core.ToastUtils;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

/**
 * 安全网络请求回调
 */
public abstract class SafeApiCallback<T> implements ResponseCallback<BaseResponseEntity<T>> {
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
        // The code field is not checked, so a non-zero code with data still reaches handleData,
        // and code 0 with null data goes to handleResponse.
        if (response.body != null && response.body.data != null) {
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
        if (response.body != null && !TextUtils.isEmpty(response.body.msg)) {
            ToastUtils.showShort(response.body.msg);
        } else {
            ToastUtils.showShort(defaultMsg);
        }
    }

    /**
     * Null or empty means no toast on either path.
     */
    protected String getErrorMessage() {
        return null;
    }
}
