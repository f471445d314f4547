/*
 * Vendor push channel driven by PushProxy: register and release bracket its life, login and logout
 * bind a user id and token, onReceiveToken takes the vendor token.
 */
package com.zaltatro.dorvatia.allinone.base.push.service;

import android.content.Context;

public interface IFactoryPush {
    public static final long INVALID_ID = 0L;

    void register(Context context);

    void release(Context context);

    void login(Context context, long userId, String token);

    void logout(Context context);

    void onReceiveToken(String result);
}
