/*
 * Maps a provider type number to an implementation. Only type 2 yields a provider, built on the
 * application context; every other type returns null.
 */
package com.dorvatia.love.modul.auth.provider;

import android.content.Context;

public class AuthProviderFactory {

    public static AuthProvider createProvider(Context context, int type) {
        switch (type) {
            case 2:
                return new RealNameAuthProvider(context.getApplicationContext());
            default:
                break;
        }
        return null;
    }
}
