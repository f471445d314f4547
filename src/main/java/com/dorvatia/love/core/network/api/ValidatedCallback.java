/*
 * Leaves onSuccess to subclasses and provides isValid as the null check they run before reading
 * the body; failures are ignored unless onFailure is overridden.
 */
package com.dorvatia.love.core.network.api;

import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

/**
 * 已验证过请求数据的回调
 */
public abstract class ValidatedCallback<T> implements ResponseCallback<BaseResponseEntity<T>> {
    /**
     * 判断这个请求是否返回了响应数据<br/>
     * 在<code>true</code>的情况下可以直接使用response.body，且能确定不为null
     *
     * @return 如果是<code>true</code>则可以直接使用{@link HttpResponse#body}
     */
    protected boolean isValid(HttpResponse<BaseResponseEntity<T>> response) {
        // Only response and body are checked; body.data may still be null, and body.code may still
        // signal an error.
        return response != null && response.body != null;
    }

    @Override
    public void onFailure(HttpResponse<BaseResponseEntity<T>> response) {
        // do nothing by default
    }
}
