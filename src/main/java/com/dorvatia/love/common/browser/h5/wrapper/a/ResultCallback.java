/*
 * A generic callback for a single value; the adapters use it to return history and file-chooser
 * results.
 */
package com.dorvatia.love.common.browser.h5.wrapper.a;

public interface ResultCallback<T> {
    void onResult(T result);
}
