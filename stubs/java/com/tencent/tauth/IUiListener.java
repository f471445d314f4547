package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's result listener (the SDK is not served by Maven Central).
 */
public interface IUiListener {
    void onComplete(Object value);

    void onError(UiError error);

    void onCancel();
}
