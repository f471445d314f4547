/*
 * Callback delivering either a typed result or an error code and message.
 */
package com.dorvatia.love.im.callback;

public interface TypedCallback<T> {
    public void onError(int code, String msg);

    void onContent(T data);
}
