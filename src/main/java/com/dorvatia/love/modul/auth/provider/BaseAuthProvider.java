/*
 * Shared base for providers that keeps a context and a token.
 */
package com.dorvatia.love.modul.auth.provider;

import android.content.Context;
import android.text.TextUtils;

public abstract class BaseAuthProvider implements AuthProvider {

    protected Context context;
    protected String token;

    public BaseAuthProvider(Context context) {
        this.context = context;
    }

    @Override
    public void setToken(String tokenStr) {

        // Null or empty input leaves the previously stored token unchanged.
        if (!TextUtils.isEmpty(tokenStr)) {
            token = tokenStr;
        }
    }

    @Override
    public String getToken() {

        return "";
    }
}
