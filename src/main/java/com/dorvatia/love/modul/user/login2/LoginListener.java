/*
 * Outcome callbacks: UserSession calls onFinish when a login is not started; login methods report
 * results through onError and onSuccess.
 */
package com.dorvatia.love.modul.user.login2;

import com.dorvatia.love.modul.user.entity.LoginState;

public interface LoginListener {
    void onFinish();

    void onError(int code, String message, String detail);

    void onSuccess(LoginState state);
}
