package com.dorvatia.love.core.network;

import com.dorvatia.love.core.network.entity.ResponseEntity;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.HttpCallback;

/**
 * Hands a request's answer to the given callback with its data read as the type that a subclass
 * binds ({@code new TypedCallback<Foo>(callback) {}}): the request service reads the answer's type
 * from the callback's class, and a raw {@link ResponseCallbacks.ResponseCallback} binds none (its
 * data would come as a map).
 */
public abstract class TypedCallback<T> implements HttpCallback<ResponseEntity<T>> {

    private final HttpCallback<ResponseEntity<T>> callback;

    protected TypedCallback(HttpCallback<ResponseEntity<T>> callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(HttpResponse<ResponseEntity<T>> output) {
        callback.onSuccess(output);
    }

    @Override
    public void onFailure(HttpResponse<ResponseEntity<T>> output) {
        callback.onFailure(output);
    }
}
