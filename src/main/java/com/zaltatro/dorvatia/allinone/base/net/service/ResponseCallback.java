package com.zaltatro.dorvatia.allinone.base.net.service;

import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;

/**
 * 响应回调
 *
 */
public interface ResponseCallback<T> {
    /**
     * 请求成功
     */
    void onSuccess(HttpResponse<T> output);

    /**
     * 请求失败
     */
    void onFailure(HttpResponse<T> output);
}
