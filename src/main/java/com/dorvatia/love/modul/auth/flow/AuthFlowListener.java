package com.dorvatia.love.modul.auth.flow;

public interface AuthFlowListener {

    void onPass();
    void onFail2(int failType, String failMsg);
    void onRetry();
}
