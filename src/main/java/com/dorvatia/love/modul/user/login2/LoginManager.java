/*
 * A singleton that starts account or third-party logins using the application context and keeps
 * the last listener passed in. Each login call replaces the held listener, builds a new login
 * method and runs it with that listener attached, so results go straight to the caller.
 */
package com.dorvatia.love.modul.user.login2;

import android.content.Context;
import android.os.Looper;

import com.dorvatia.love.modul.user.login2.params.AccountLoginParams;
import com.dorvatia.love.modul.user.login2.params.ThirdPartyLoginParams;

public class LoginManager {
    /**
     * volatile plus the double check in getInstance yields one instance across threads. The first
     * caller's context is reduced to the application context before it is kept.
     */
    private static volatile LoginManager instance;
    private Context appContext;
    private LoginListener listener;

    private LoginManager(Context context) {
        this.appContext = context;
    }

    public static LoginManager getInstance(Context context) {
        if (LoginManager.instance == null) {
            Class<LoginManager> clazz = LoginManager.class;
            synchronized (clazz) {
                if (LoginManager.instance == null) {
                    Context appContext = context.getApplicationContext();
                    LoginManager.instance = new LoginManager(appContext);
                }
            }
        }
        return LoginManager.instance;
    }

    public void removeListener(LoginListener callback) {
        // Clears only when the held listener is the same object, so an older caller cannot drop a
        // newer listener.
        if (this.listener == callback) {
            this.listener = null;
        }
    }

    public void loginAccount(AccountLoginParams params, LoginListener callback) {
        this.ensureMainLooper();
        this.listener = callback;
        AccountLoginMethod loginMethod = new AccountLoginMethod(this.appContext, params);
        loginMethod.setListener(callback).execute();
    }

    private void ensureMainLooper() {
        Looper myLooper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();
    }

    public void loginThirdParty(ThirdPartyLoginParams params, LoginListener callback) {
        this.ensureMainLooper();
        this.listener = callback;
        ThirdPartyLoginMethod loginMethod = new ThirdPartyLoginMethod(this.appContext, params);
        loginMethod.setListener(callback).execute();
    }
}
