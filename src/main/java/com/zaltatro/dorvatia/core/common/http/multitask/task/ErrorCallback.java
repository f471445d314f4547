/*
 * Receives failures forwarded by ErrorReporter, with a type key and a message.
 */
package com.zaltatro.dorvatia.core.common.http.multitask.task;

public interface ErrorCallback {
    void onError(final Throwable throwable, String type, String msg);
}
