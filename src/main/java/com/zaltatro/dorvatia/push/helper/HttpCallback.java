package com.zaltatro.dorvatia.push.helper;

/**
 * The answer of a vendor wrapper's report to the push server.
 */
public interface HttpCallback {
    void onSuccess(String response);

    void onFail(Integer errorCode, String errorMsg);
}
