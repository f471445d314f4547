/*
 * Callbacks through which an authentication flow reports a pass, a failure with a type and
 * message, or a retry.
 */
package com.dorvatia.love.modul.auth.flow;

public interface AuthFlowListener {

    void onPass();
    void onFail(int failType, String failMsg);
    void onRetry();
}
